package galsatia.pgs.com.galsatia.features.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.galsatia.apps.redmountain.R;
import galsatia.pgs.com.galsatia.TestTrips;
import galsatia.pgs.com.galsatia.features.maps.service.OfflineMapsDownloadService;
import galsatia.pgs.com.galsatia.features.maps.view.MapActivity;
import galsatia.pgs.com.galsatia.features.poilist.PoiListActivity;
import stubs.mapbox.ShadowOfflineManager;
import stubs.server.TripGuideServer;

/** The points of interest, the map screen and the offline map of the trip the login stored, opened from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    private static TripGuideServer server;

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
        TestTrips.prepareDevice();
    }

    @Test
    public void poiListShowsThePoisItsFilterKeepsOneCategoryAndARowOpensTheMap() {
        PoiListActivity list = Robolectric.buildActivity(PoiListActivity.class,
                TestTrips.tapMenu(TestTrips.openHome(TestTrips.logIn("DEMO", "4821")), "Points of interest")).setup().get();
        RecyclerView pois = list.findViewById(R.id.poi_list);
        TestTrips.waitFor(() -> pois.getAdapter().getItemCount() == 4);
        TestTrips.waitFor(() -> TestTrips.shownText(pois).contains("Riverside cafe"));
        assertTrue(TestTrips.shownText(pois).contains("Fortress on Castle Rock above the Old Town."));

        RecyclerView icons = list.findViewById(R.id.bottom_menu).findViewById(R.id.bottomMenuRecycler);
        TestTrips.waitFor(() -> TestTrips.shownText(icons).contains("Sight"));
        for (int i = 0; ; i++) {
            int row = i;
            TestTrips.waitFor(() -> icons.findViewHolderForAdapterPosition(row) != null);
            if (TestTrips.shownText(icons.findViewHolderForAdapterPosition(row).itemView).contains("Sight")) {
                TestTrips.tapRow(icons, row);
                break;
            }
        }
        TestTrips.waitFor(() -> pois.getAdapter().getItemCount() == 2);
        TestTrips.waitFor(() -> TestTrips.shownText(pois).contains("Inverness Castle") && !TestTrips.shownText(pois).contains("Riverside cafe"));

        TestTrips.tapRow(pois, 0);
        Intent map = TestTrips.nextStarted(list);
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertTrue(map.getIntExtra("POI_ID_KEY", -1) == 201 || map.getIntExtra("POI_ID_KEY", -1) == 204);
    }

    @Test
    public void offlineMapServiceAsksTheMapCacheForTheTripsRegionsAndStoresTheMap() throws Exception {
        TestTrips.logIn("DEMO", "4821");
        TestTrips.runStarted(OfflineMapsDownloadService.class);

        JsonArray requests = TestTrips.serverState(server.baseUrl()).getAsJsonArray("mapRequests");
        assertEquals(1, requests.size());
        JsonObject request = requests.get(0).getAsJsonObject();
        assertEquals("mapbox://styles/mapbox/outdoors-v11", request.get("style").getAsString());
        assertEquals(2 + 4, request.getAsJsonArray("regions").size()); // the two offline locations and the four POIs

        File[] maps = new File(RuntimeEnvironment.getApplication().getFilesDir(), "offline_map").listFiles();
        assertEquals(1, maps.length);
        assertTrue(maps[0].getName().matches("mapbox_offline_\\d+\\.db"));
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(Paths.get("stubs/data/maps/highlands.db")), Files.readAllBytes(maps[0].toPath())));
        assertEquals(java.util.Collections.singletonList(maps[0].getAbsolutePath()), ShadowOfflineManager.merged);
    }
}
