package galsatia.pgs.com.galsatia.components.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.TripGuideServer;

/** A service is injected through AppComponent's dispatching injector and uses what it receives. */
@RunWith(RobolectricTestRunner.class)
public class RemoveTokensJobIntentServiceTest {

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

    @Test
    public void injectedServiceRemovesTheDeviceTokenFromTheServer() throws Exception {
        // A device always has an ANDROID_ID (the app's User-Agent uses it); Robolectric starts without one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        RuntimeEnvironment.getApplication().getSharedPreferences("device", Context.MODE_PRIVATE)
                .edit().putString("TOKEN", "token-1").commit();
        post(server.baseUrl() + "v3/api/androidpn", "{\"uuid\":\"u1\",\"referenceNumber\":\"DEMO-4821\",\"deviceToken\":\"token-1\"}");
        assertEquals(1, state(server).getAsJsonArray("devices").size());

        RemoveTokensJobIntentService service = Robolectric.setupService(RemoveTokensJobIntentService.class);
        assertNotNull(service.referenceHistoryService);
        service.onHandleWork(new Intent().putStringArrayListExtra("REF_CODES_EXTRA", new ArrayList<>(Collections.singletonList("DEMO-4821"))));

        assertEquals(0, state(server).getAsJsonArray("devices").size());
    }

    private static void post(String url, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        assertEquals(201, c.getResponseCode());
    }

    private static JsonObject state(TripGuideServer server) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "_stub/state").openConnection();
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
