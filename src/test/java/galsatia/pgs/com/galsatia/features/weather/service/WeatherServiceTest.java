package galsatia.pgs.com.galsatia.features.weather.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import android.content.Intent;
import android.provider.Settings;

import androidx.work.Configuration;
import androidx.work.WorkManager;


import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.schedulers.Schedulers;
import app.database.DatabaseManager;
import app.injection.GsonFactory;
import app.injection.NetworkModule;
import galsatia.pgs.com.galsatia.components.network.model.ItineraryResponse;
import galsatia.pgs.com.galsatia.features.login.LoginActivity;
import galsatia.pgs.com.galsatia.model.Itinerary;
import galsatia.pgs.com.galsatia.model.Weather;
import galsatia.pgs.com.galsatia.model.location.Location;
import stubs.server.TripGuideServer;

/** The weather service, injected by the app, stores a forecast for each location of the trip from the forecast API. */
@RunWith(RobolectricTestRunner.class)
public class WeatherServiceTest {

    private static TripGuideServer server;

    /** The stand-in server serves the trip's images; its address is set before the application starts. */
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
        // Robolectric runs no androidx.startup provider, which starts WorkManager on a device; it
        // stays initialised for the rest of the test run.
        try {
            WorkManager.getInstance(RuntimeEnvironment.getApplication());
        } catch (IllegalStateException notYetStarted) {
            WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
        }
    }

    @Test
    public void forecastsOfEachLocationAreStored() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        Gson gson = GsonFactory.provideGson(new NetworkModule());
        String json = new String(Files.readAllBytes(Paths.get(getClass().getResource("/itinerary-two-days.json").toURI())), StandardCharsets.UTF_8);
        ItineraryResponse response = gson.fromJson(json.replace("{base}", server.baseUrl()), ItineraryResponse.class);
        activity.itineraryObservables.lookupOrSave(response, null, false).subscribeOn(Schedulers.io()).blockingFirst();
        DatabaseManager db = activity.localDatabase;
        Itinerary trip = db.getItineraryDao().getItineraryByRefNumber("TEST-TWO-DAYS").blockingGet().getValue();

        WeatherService service = Robolectric.setupService(WeatherService.class);
        service.onHandleIntent(new Intent().putExtra("ITINERARY_ID", trip.getId()));

        for (Location location : db.getLocationDao().findByItinerary(trip.getId())) {
            Weather weather = db.getWeatherDao().getWeatherByLocation(location.getId());
            assertNotNull(weather);
            assertTrue(weather.getJson().contains("temp"));
        }
    }
}
