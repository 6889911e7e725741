/*
 * Stores the small two-day trip through the login activity, then calls the weather service's
 * intent handler directly with that trip's id. It then checks that every stored location of the
 * trip got a forecast whose JSON mentions temperature.
 */
package galsatia.pgs.com.galsatia.features.weather.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import android.content.Intent;




import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.database.DatabaseManager;
import galsatia.pgs.com.galsatia.features.login.LoginActivity;
import galsatia.pgs.com.galsatia.StandInServerTest;
import galsatia.pgs.com.galsatia.TestTrips;
import galsatia.pgs.com.galsatia.model.Itinerary;
import galsatia.pgs.com.galsatia.model.Weather;
import galsatia.pgs.com.galsatia.model.location.Location;

/** The weather service, injected by the app, stores a forecast for each location of the trip from the forecast API. */
@RunWith(RobolectricTestRunner.class)
public class WeatherServiceTest extends StandInServerTest {

    @Test
    public void forecastsOfEachLocationAreStored() throws Exception {
        LoginActivity activity = TestTrips.openLogin();
        TestTrips.store(activity, TestTrips.smallTrip(server.baseUrl(), "TEST", "TWO-DAYS"));
        DatabaseManager db = activity.localDatabase;
        // The id of the stored itinerary is the value the service receives in the "ITINERARY_ID"
        // extra.
        Itinerary trip = db.getItineraryDao().getItineraryByRefNumber("TEST-TWO-DAYS").blockingGet().getValue();

        WeatherService service = Robolectric.setupService(WeatherService.class);
        // onHandleIntent is called directly, so the forecasts are fetched and stored on the test
        // thread before the checks below.
        service.onHandleIntent(new Intent().putExtra("ITINERARY_ID", trip.getId()));

        for (Location location : db.getLocationDao().findByItinerary(trip.getId())) {
            Weather weather = db.getWeatherDao().getWeatherByLocation(location.getId());
            assertNotNull(weather);
            // The stored forecast is the response JSON, which must hold a "temp" field.
            assertTrue(weather.getJson().contains("temp"));
        }
    }
}
