/*
 * Checks that the flights refresh turns the server's flight alerts into stored flights and that
 * the flights screen lists every one of them. A small trip is stored under the sample reference,
 * shown to have no flights, then the service's `onHandleIntent` is called directly with the trip's
 * id under `ITINERARY_ID_KEY`. The flights screen is then opened for that id and its adapter count
 * is compared with the stored count.
 */
package galsatia.pgs.com.galsatia.features.flights.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;


import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;



import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.database.DatabaseManager;
import com.galsatia.apps.redmountain.R;
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity;
import galsatia.pgs.com.galsatia.features.flights.view.list.FlightsActivity;
import galsatia.pgs.com.galsatia.features.login.LoginActivity;
import galsatia.pgs.com.galsatia.StandInServerTest;
import galsatia.pgs.com.galsatia.TestTrips;
import galsatia.pgs.com.galsatia.model.Itinerary;

/** The flights refresh, injected by the app, stores the trip's flights from the server's flight alerts; the flights screen lists them. */
@RunWith(RobolectricTestRunner.class)
public class FlightsRefreshServiceTest extends StandInServerTest {

    @Test
    public void flightAlertsOfTheTripAreStored() throws Exception {
        LoginActivity activity = TestTrips.openLogin();
        // The small trip under the sample trip's reference, so the server has flight alerts for it.
        TestTrips.store(activity, TestTrips.smallTrip(server.baseUrl(), "DEMO", "4821"));
        DatabaseManager db = activity.localDatabase;
        // The reference joins the two login parts with a dash; `blockingGet` waits for the stored
        // trip.
        Itinerary trip = db.getItineraryDao().getItineraryByRefNumber("DEMO-4821").blockingGet().getValue();
        // No flights before the service runs, so any found afterwards were stored by it.
        assertTrue(db.getFlightDao().getFlightsByItinerary(trip.getId()).isEmpty());

        FlightsRefreshService service = Robolectric.setupService(FlightsRefreshService.class);
        // Calling `onHandleIntent` directly runs the refresh on the test thread, so the flights
        // are stored by the time it returns.
        service.onHandleIntent(new Intent().putExtra("ITINERARY_ID_KEY", trip.getId()));

        assertFalse(db.getFlightDao().getFlightsByItinerary(trip.getId()).isEmpty());

        Intent list = new Intent(activity, FlightsActivity.class);
        // The screen reads the trip id from the intent, so it must be set before the activity is
        // built.
        BaseActivity.putItineraryId(list, trip.getId());
        FlightsActivity screen = Robolectric.buildActivity(FlightsActivity.class, list).setup().get();
        RecyclerView flights = screen.findViewById(R.id.flights_recycler_view);
        // Polls for up to ten seconds: each pass advances the main looper 100 ms and sleeps 20 ms
        // of real time so background loading can post its rows; it stops once the adapter exists
        // and has rows.
        long end = System.currentTimeMillis() + 10_000;
        while ((flights.getAdapter() == null || flights.getAdapter().getItemCount() == 0) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Comparing with the stored count checks that the screen shows every stored flight and no
        // extra ones.
        assertEquals(db.getFlightDao().getFlightsByItinerary(trip.getId()).size(), flights.getAdapter().getItemCount());
    }
}
