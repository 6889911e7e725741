package galsatia.pgs.com.galsatia;

import android.provider.Settings;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.buttons.LookupResult;
import app.injection.GsonFactory;
import app.injection.NetworkModule;
import galsatia.pgs.com.galsatia.components.network.model.ItineraryResponse;
import galsatia.pgs.com.galsatia.features.login.LoginActivity;
import io.reactivex.schedulers.Schedulers;

/** Set-up shared by the tests that store a trip the way the app does. */
public final class TestTrips {

    private TestTrips() {
    }

    /**
     * Robolectric runs no androidx.startup provider, which starts WorkManager on a device; it stays
     * initialised for the rest of the test run. A device also always has an ANDROID_ID (the app's
     * User-Agent uses it); Robolectric starts without one.
     */
    public static void prepareDevice() {
        try {
            WorkManager.getInstance(RuntimeEnvironment.getApplication());
        } catch (IllegalStateException notYetStarted) {
            WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
        }
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    /** The login screen, injected by the app; its BaseActivity fields give the app's sync engine and DAOs. */
    public static LoginActivity openLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** The small trip in the test resources under the given codes, its images served from baseUrl. */
    public static ItineraryResponse smallTrip(String baseUrl, String operatorCode, String referenceCode) throws Exception {
        String json = new String(Files.readAllBytes(Paths.get(TestTrips.class.getResource("/itinerary-two-days.json").toURI())), StandardCharsets.UTF_8)
                .replace("{base}", baseUrl)
                .replace("\"TEST\"", "\"" + operatorCode + "\"")
                .replace("\"TWO-DAYS\"", "\"" + referenceCode + "\"");
        return GsonFactory.provideGson(new NetworkModule()).fromJson(json, ItineraryResponse.class);
    }

    /** Stores the response through the sync engine the login uses, off the main thread as the app does. */
    public static LookupResult store(LoginActivity activity, ItineraryResponse response) {
        return activity.itineraryObservables.lookupOrSave(response, null, false).subscribeOn(Schedulers.io()).blockingFirst();
    }
}
