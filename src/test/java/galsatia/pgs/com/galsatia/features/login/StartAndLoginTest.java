/*
 * Runs the real start and login screens under Robolectric against the server the base test class
 * provides, then checks the result in the app's local database. One test only reads which screen
 * the launcher starts when nothing is stored. The other logs in with an operator code and
 * passcode, counts the stored trip's locations and documents, and opens the home screen to confirm
 * it holds the same trip id.
 */
package galsatia.pgs.com.galsatia.features.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import galsatia.pgs.com.galsatia.StandInServerTest;
import galsatia.pgs.com.galsatia.TestTrips;
import galsatia.pgs.com.galsatia.features.home.view.MainActivity;
import galsatia.pgs.com.galsatia.features.start.StartActivity;
import galsatia.pgs.com.galsatia.model.Itinerary;

/** The launcher routes a first start to the login, and the login stores the trip the stand-in server serves. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest extends StandInServerTest {

    @Test
    public void startOpensTheLoginWhenNoTripIsStored() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();

        // The launcher's next started intent is compared by component class name, so it must name
        // the login screen exactly.
        assertEquals(LoginActivity.class.getName(), TestTrips.nextStarted(start).getComponent().getClassName());
    }

    @Test
    public void operatorCodeAndPasscodeDownloadAndStoreTheTrip() {
        LoginActivity login = TestTrips.logIn("DEMO", "4821");

        // blockingGet waits for the lookup to finish, and getValue unwraps the stored trip; the
        // assertion below fails if nothing came back for "DEMO-4821".
        Itinerary trip = login.localDatabase.getItineraryDao().getItineraryByRefNumber("DEMO-4821").blockingGet().getValue();
        assertNotNull(trip);
        assertEquals(3, login.localDatabase.getLocationDao().findByItinerary(trip.getId()).size());
        assertEquals(2, login.localDatabase.getDocumentDao().queryForEq("itinerary_id", trip.getId()).size());

        MainActivity main = TestTrips.openHome(login);
        // getId is boxed, so longValue makes both sides longs for the assertion.
        assertEquals(trip.getId().longValue(), main.itineraryHolder.getItineraryId());
    }
}
