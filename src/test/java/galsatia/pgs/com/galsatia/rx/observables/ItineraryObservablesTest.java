/*
 * Stores the small two-day trip through the login activity. It then checks the type of the lookup
 * result and what was written: two days, two locations and one document under the new itinerary's
 * id.
 */
package galsatia.pgs.com.galsatia.rx.observables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;






import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.buttons.LookupResult;
import app.database.DatabaseManager;
import galsatia.pgs.com.galsatia.features.login.LoginActivity;
import galsatia.pgs.com.galsatia.StandInServerTest;
import galsatia.pgs.com.galsatia.TestTrips;
import galsatia.pgs.com.galsatia.model.Itinerary;

/** The sync engine the login and refresh use stores an itinerary response, read back through the DAOs. */
@RunWith(RobolectricTestRunner.class)
public class ItineraryObservablesTest extends StandInServerTest {

    @Test
    public void itineraryResponseIsStoredWithItsDaysLocationsAndDocument() throws Exception {
        LoginActivity activity = TestTrips.openLogin();

        LookupResult result = TestTrips.store(activity, TestTrips.smallTrip(server.baseUrl(), "TEST", "TWO-DAYS"));

        // A reference that resolves to a trip must give the itinerary kind of lookup result.
        assertTrue(result instanceof LookupResult.ItineraryLookupResult);
        DatabaseManager db = activity.localDatabase;
        // The stored trip is found again by its reference, and its generated id is the key of the
        // child rows counted below.
        Itinerary trip = db.getItineraryDao().getItineraryByRefNumber("TEST-TWO-DAYS").blockingGet().getValue();
        assertEquals(2, db.getDailyDao().getAllByItineraryId(trip.getId()).size());
        assertEquals(2, db.getLocationDao().findByItinerary(trip.getId()).size());
        assertEquals(1, db.getDocumentDao().queryForEq("itinerary_id", trip.getId()).size());
    }
}
