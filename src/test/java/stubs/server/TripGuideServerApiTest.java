package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import app.injection.NetworkModule;
import galsatia.pgs.com.galsatia.components.network.model.ItineraryResponse;
import galsatia.pgs.com.galsatia.components.network.model.journal.JournalRequestBody;
import galsatia.pgs.com.galsatia.components.network.model.journal.JournalResponse;
import galsatia.pgs.com.galsatia.components.network.model.journal.PostJournalJson;
import galsatia.pgs.com.galsatia.components.network.model.journal.PostJournalResponse;
import galsatia.pgs.com.galsatia.components.network.model.journal.PostJournalUserJson;
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiRequest;
import galsatia.pgs.com.galsatia.components.network.retrofit.LoginApi;
import galsatia.pgs.com.galsatia.model.journal.Journal;
import okhttp3.OkHttpClient;
import retrofit2.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's own Retrofit interfaces, built through NetworkModule, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TripGuideServerApiTest {

    /**
     * The reference of the sample trip, whose file under stubs/data/trips the server returns.
     */
    private static final String REF = "DEMO-4821";

    private TripGuideServer server;
    private LoginApi login;
    /**
     * Both interfaces share the one HTTP client made in setUp.
     */
    private GalsatiaApiRequest api;

    @Before
    public void setUp() throws Exception {
        // Port 0 is passed, so the tests take the address from baseUrl() instead of assuming a
        // port.
        server = TripGuideServer.start(0, Paths.get("stubs/data"));
        // Set before the clients are built, and cleared in tearDown so it does not carry into
        // other tests.
        System.setProperty("tripguide.baseUrl", server.baseUrl());
        Application context = RuntimeEnvironment.getApplication();
        // A device always has an ANDROID_ID (the app's User-Agent uses it); Robolectric starts without one.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        NetworkModule m = new NetworkModule();
        // The interceptors are made from the context, after ANDROID_ID has been set.
        OkHttpClient c = m.createLongTimeoutClient(m.createInterceptors(context));
        login = m.createLoginApi(m.createGsonRetrofitBuilder(c, m.provideGson()));
        api = m.createGalsatiaApiRequest(m.createGsonRetrofitBuilder(c, m.provideGson()));
    }

    @After
    public void tearDown() {
        System.clearProperty("tripguide.baseUrl");
        // The null check covers a setUp that failed before the server started.
        if (server != null) server.stop();
    }

    @Test
    public void itineraryOfTheSampleTripAndNotFoundForAnUnknownReference() throws Exception {
        // The expected values come straight from the file the server serves, so the test follows
        // any edits to that file.
        JsonObject file = JsonParser.parseString(new String(
                Files.readAllBytes(Paths.get("stubs/data/trips/" + REF + ".json")), StandardCharsets.UTF_8)).getAsJsonObject();

        Response<ItineraryResponse> response = login.getItinerary(REF).blockingFirst();
        assertEquals(200, response.code());
        ItineraryResponse trip = response.body();
        assertNotNull(trip);
        assertEquals(file.get("operatorCode").getAsString(), trip.getOperatorCode());
        assertEquals(file.get("passcode").getAsString(), trip.getPasscode());
        assertEquals(file.get("referenceCode").getAsString(), trip.getReferenceCode());
        assertEquals(file.get("destination").getAsString(), trip.getDestination());
        // Each entry of the file's brief array becomes one daily in the response.
        assertEquals(file.getAsJsonArray("brief").size(), trip.getDailies().size());
        // The departure date must parse to a positive number.
        assertTrue(trip.getDepartureDate() > 0);

        // Because getItinerary returns a Retrofit Response, a 404 arrives as a normal emission
        // with a null body instead of as an error.
        Response<ItineraryResponse> unknown = login.getItinerary("DEMO-0000").blockingFirst();
        assertEquals(404, unknown.code());
        assertFalse(unknown.isSuccessful());
        assertNull(unknown.body());
    }

    @Test
    public void postedJournalEntryIsReturnedByTheNextGet() {
        // No uuid is set here; whatever uuid the Journal holds is compared after the round trip.
        Journal entry = new Journal();
        entry.setDay(1);
        entry.setContent("Arthur's Seat at dawn");
        entry.setAddedAt(1765000000L);
        entry.setLastUpdated(1765000000L);
        // The request pairs one device and user name with the list of entries.
        JournalRequestBody body = new JournalRequestBody(new PostJournalUserJson("device-1", "Alex Morgan"),
                Collections.singletonList(PostJournalJson.Companion.fromJournal(entry)));

        PostJournalResponse posted = api.postJournal(REF, body).blockingGet();
        assertEquals(0, posted.getInvalidNotes().length);
        assertEquals(1, posted.getValidNotes().length);
        // The server returns the uuid as a UUID, so it is turned into an uppercase string to match
        // the form the entry holds.
        assertEquals(entry.getUuid(), posted.getValidNotes()[0].getUuid().toString().toUpperCase());

        JournalResponse journal = api.getJournal(REF).blockingGet();
        assertEquals(1, journal.getNotes().size());
        Journal back = journal.getNotes().get(0);
        // Beyond equals, the fields are checked one by one, including the user name, which came
        // from the request body and not from the entry.
        assertEquals(entry, back);
        assertEquals("Arthur's Seat at dawn", back.getContent());
        assertEquals(Integer.valueOf(1), back.getDay());
        assertEquals("Alex Morgan", back.getUsername());
        assertEquals(Long.valueOf(1765000000L), back.getAddedAt());
    }
}
