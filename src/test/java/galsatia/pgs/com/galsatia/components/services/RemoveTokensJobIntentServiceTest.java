/*
 * Logs in to DEMO-4821, hands the messaging service a push token and checks that the server
 * recorded it against that trip. It then removes the trip on an io thread and calls
 * RemoveTokensJobIntentService's onHandleWork directly with the references the removal returned,
 * after which the server must list no devices. The server's state is read over HTTP from
 * server.baseUrl() after each step.
 */
package galsatia.pgs.com.galsatia.components.services;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import galsatia.pgs.com.galsatia.StandInServerTest;
import galsatia.pgs.com.galsatia.TestTrips;
import galsatia.pgs.com.galsatia.features.login.LoginActivity;
import galsatia.pgs.com.galsatia.model.Itinerary;
import io.reactivex.schedulers.Schedulers;

/** The device registers its push token for the stored trip, and removing the trip removes the token at the server. */
@RunWith(RobolectricTestRunner.class)
public class RemoveTokensJobIntentServiceTest extends StandInServerTest {

    @Test
    public void theTripsTokenIsRegisteredAndRemovedWithTheTrip() throws Exception {
        LoginActivity login = TestTrips.logIn("DEMO", "4821");
        // The token is kept as the app's token refresh keeps it.
        RuntimeEnvironment.getApplication().getSharedPreferences("device", Context.MODE_PRIVATE)
                .edit().putString("TOKEN", "token-1").commit();
        // Returns only once onNewToken has finished on its worker thread.
        TestTrips.registerPushToken("token-1");
        // Only the first device entry is read.
        JsonObject device = TestTrips.serverState(server.baseUrl()).getAsJsonArray("devices").get(0).getAsJsonObject();
        assertEquals("token-1", device.get("deviceToken").getAsString());
        assertEquals("DEMO-4821", device.get("referenceNumber").getAsString());

        Itinerary trip = login.localDatabase.getItineraryDao().getItineraryByRefNumber("DEMO-4821").blockingGet().getValue();
        // blockingGet waits for the removal's single result, the references the service is then
        // handed.
        ArrayList<String> removed = login.itineraryObservables.removeItineraryByRef(trip.getId(), "DEMO-4821", true)
                .subscribeOn(Schedulers.io()).blockingGet();
        RemoveTokensJobIntentService service = Robolectric.setupService(RemoveTokensJobIntentService.class);
        // Called directly, so the work runs on the test thread before the next assertion.
        service.onHandleWork(new Intent().putStringArrayListExtra("REF_CODES_EXTRA", removed));

        assertEquals(0, TestTrips.serverState(server.baseUrl()).getAsJsonArray("devices").size());
    }
}
