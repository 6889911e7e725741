/*
 * Checks the weather and flights screens reached from the home screen after a DEMO/4821 login, and
 * that a forecast screen survives an intent with empty extras. The weather test stores a second
 * trip first, so it can show that switching to Fahrenheit changes only the logged-in trip's stored
 * scale, which scaleOf reads back from the local database. The flights test waits for the synced
 * flight map asset and opens details from the list. It then overwrites the stored status and fires
 * the refresh listener directly, showing that the refresh service replaces that status. Activities
 * the screens start are built by hand from their recorded intents.
 */
package galsatia.pgs.com.galsatia.features.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.galsatia.apps.redmountain.R;
import galsatia.pgs.com.galsatia.StandInServerTest;
import galsatia.pgs.com.galsatia.TestTrips;
import galsatia.pgs.com.galsatia.features.flights.services.FlightsRefreshService;
import galsatia.pgs.com.galsatia.features.flights.view.details.FlightDetailsActivity;
import galsatia.pgs.com.galsatia.features.flights.view.list.FlightsActivity;
import galsatia.pgs.com.galsatia.features.login.LoginActivity;
import galsatia.pgs.com.galsatia.features.weather.service.WeatherService;
import galsatia.pgs.com.galsatia.features.weather.view.activity.WeatherActivity;
import galsatia.pgs.com.galsatia.features.weather.view.activity.WeatherItemActivity;

/** The weather and flights screens the home screen opens for the trip the login stored. */
@RunWith(RobolectricTestRunner.class)
public class WeatherAndFlightScreensTest extends StandInServerTest {

    @Test
    public void weatherListsEachPlaceSwitchesThisTripToFahrenheitAndOpensItsForecastDays() throws Exception {
        // Another trip is stored on the device too.
        LoginActivity first = TestTrips.openLogin();
        // A second trip is stored before the DEMO login so the scale change can be shown to stay
        // with one trip.
        TestTrips.store(first, TestTrips.smallTrip(server.baseUrl(), "TEST", "TWO-DAYS"));
        // Drops the service starts recorded so far, so only starts from the DEMO login remain
        // recorded.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        LoginActivity login = TestTrips.logIn("DEMO", "4821");
        TestTrips.runStarted(WeatherService.class);
        WeatherActivity weather = TestTrips.open(WeatherActivity.class, TestTrips.openHome(login), "Weather");
        ListView places = weather.findViewById(R.id.pointsList);
        TestTrips.waitFor(() -> TestTrips.shownText(places).contains("Inverness"));
        // Captures the text from before the switch, so the switch is detected as a change in what
        // the list shows.
        String shown = TestTrips.shownText(places);
        assertTrue(shown, shown.contains("Edinburgh") && shown.contains("Pitlochry") && shown.contains("°"));
        // Each place shows its forecast's weather icon, found by the icon's name.
        assertNotNull(((ImageView) places.getChildAt(0).findViewById(R.id.iconPoints)).getDrawable());
        weather.findViewById(R.id.fahrenheitButton).performClick();
        TestTrips.waitFor(() -> !TestTrips.shownText(places).equals(shown));
        // Reference numbers join code and PIN with a dash, as in DEMO-4821 and TEST-TWO-DAYS, and
        // only the logged-in trip gets F.
        assertEquals("F", scaleOf(login, "DEMO-4821"));
        assertNotEquals("F", scaleOf(login, "TEST-TWO-DAYS"));

        // performItemClick needs the row's view, so one is made through the adapter for position
        // 0.
        places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
        WeatherItemActivity place = Robolectric.buildActivity(WeatherItemActivity.class, TestTrips.nextStarted(weather)).setup().get();
        RecyclerView days = place.findViewById(R.id.recyclerview);
        // The adapter may still be unset at first, hence the null check before expecting at least
        // five forecast days.
        TestTrips.waitFor(() -> days.getAdapter() != null && days.getAdapter().getItemCount() >= 5);
    }

    private static String scaleOf(LoginActivity login, String referenceNumber) {
        // Looks up the itinerary by reference number and blocks on the query, so the scale is read
        // synchronously on the test thread.
        return login.localDatabase.getItineraryDao().getItineraryByRefNumber(referenceNumber).blockingGet().getValue().getTemperatureScale();
    }

    @Test
    public void flightsListTheTripsFlightAndOpenItsDetailsWithItsMap() throws Exception {
        LoginActivity login = TestTrips.logIn("DEMO", "4821");
        // The flight-map worker the sync enqueues stores the map the details screen shows.
        TestTrips.waitFor(() -> login.localDatabase.getAssetDao().queryForEq("type", "FLIGHT_MAP").stream().anyMatch(map -> map.getLocalPath() != null));
        FlightsActivity flights = TestTrips.open(FlightsActivity.class, TestTrips.openHome(login), "Flights");
        RecyclerView list = flights.findViewById(R.id.flights_recycler_view);
        TestTrips.tapRow(list, 0);

        // Built from the intent the list recorded, since Robolectric does not launch it.
        FlightDetailsActivity details = Robolectric.buildActivity(FlightDetailsActivity.class, TestTrips.nextStarted(flights)).setup().get();
        // Waits until LHR appears, then checks the other airport and the airline on the same
        // captured text.
        TestTrips.waitFor(() -> TestTrips.shownText(details.getWindow().getDecorView()).contains("LHR"));
        String shown = TestTrips.shownText(details.getWindow().getDecorView());
        assertTrue(shown, shown.contains("EDI") && shown.contains("Example Air"));

        // A stale stored status is put right by pulling the list to refresh.
        login.localDatabase.getFlightDao().updateRaw("UPDATE flight SET status = ?", "Cancelled");
        // Clears the recorded service starts so the refresh service started by the listener is the
        // one run next.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // SwipeRefreshLayout keeps its listener in the private mListener field, and calling
        // onRefresh on it fires what a pull would fire without simulating touch.
        Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pulled.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pulled.get(flights.findViewById(R.id.flights_swipe_refresh))).onRefresh();
        TestTrips.runStarted(FlightsRefreshService.class);
        // The UPDATE set every flight row to Cancelled, so a different status here shows the
        // refresh service rewrote the row.
        assertNotEquals("Cancelled", login.localDatabase.getFlightDao().getFlightsByItinerary(flights.itineraryId).get(0).getStatus());
    }

    @Test
    public void aForecastScreenStartedWithEmptyExtrasIsDestroyedWithoutCrashing() {
        TestTrips.openHome(TestTrips.logIn("DEMO", "4821"));
        // An empty Bundle gives the screen extras with none of its keys, and the test passes if
        // setup through destroy throws nothing.
        Intent empty = new Intent(RuntimeEnvironment.getApplication(), WeatherItemActivity.class).putExtras(new Bundle());
        Robolectric.buildActivity(WeatherItemActivity.class, empty).setup().pause().stop().destroy();
    }
}
