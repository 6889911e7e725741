package galsatia.pgs.com.galsatia.features.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.galsatia.apps.redmountain.R;
import galsatia.pgs.com.galsatia.TestTrips;
import galsatia.pgs.com.galsatia.features.home.view.MainActivity;
import galsatia.pgs.com.galsatia.features.start.StartActivity;
import galsatia.pgs.com.galsatia.model.Itinerary;
import stubs.server.TripGuideServer;

/** The launcher routes a first start to the login, and the login stores the trip the stand-in server serves. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    private static TripGuideServer server;

    /** The server address is set before Robolectric creates the application and its component. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = TripGuideServer.start(0, Paths.get("stubs/data"));
        System.setProperty("tripguide.baseUrl", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("tripguide.baseUrl");
        server.stop();
    }

    @Before
    public void setUp() {
        TestTrips.prepareDevice();
    }

    @Test
    public void startOpensTheLoginWhenNoTripIsStored() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();

        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void operatorCodeAndPasscodeDownloadAndStoreTheTrip() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginViewModel viewModel = new ViewModelProvider(login, login.viewModelInjectionFactory).get(LoginViewModel.class);

        viewModel.fetchOperatorType("DEMO");
        waitFor(() -> viewModel.getOperatorData() != null);
        viewModel.lookupReferenceNumber("4821", true);
        waitFor(() -> viewModel.getItinerary() != null || viewModel.getErrorState().getValue() != null);

        if (viewModel.getErrorState().getValue() != null) {
            throw new AssertionError("login failed", viewModel.getErrorState().getValue().peekContent().getException());
        }
        Itinerary trip = login.localDatabase.getItineraryDao().getItineraryByRefNumber("DEMO-4821").blockingGet().getValue();
        assertNotNull(trip);
        assertEquals(3, login.localDatabase.getLocationDao().findByItinerary(trip.getId()).size());
        assertEquals(1, login.localDatabase.getDocumentDao().queryForEq("itinerary_id", trip.getId()).size());

        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        assertEquals(trip.getId().longValue(), main.itineraryHolder.getItineraryId());
        RecyclerView bottomMenu = main.findViewById(R.id.bottomMenuRecycler);
        waitFor(() -> bottomMenu.getAdapter().getItemCount() > 0);
    }

    /** Runs the main looper until the condition holds; the app's work runs on RxJava's io threads. */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
