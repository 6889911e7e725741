/*
 * Drives the points-of-interest list, the map screen and the offline map download after logging in
 * with DEMO and 4821, and each test starts from its own login against the server the
 * StandInServerTest base provides. The list and map tests reach their screens from the home screen
 * through TestTrips.open and then read what the app drew: list rows through shownText, and map
 * markers through the Robolectric shadows of the Mapbox classes that markers and shown unwrap.
 * Category filtering is driven by tapping labelled icons in the bottom menu, which rowWith finds,
 * and asynchronous results are gated behind TestTrips.waitFor conditions. The offline test instead
 * checks the request the server recorded and the file the service wrote.
 */
package galsatia.pgs.com.galsatia.features.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.style.sources.Source;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.galsatia.apps.redmountain.R;
import galsatia.pgs.com.galsatia.StandInServerTest;
import galsatia.pgs.com.galsatia.TestTrips;
import galsatia.pgs.com.galsatia.features.home.view.MainActivity;
import galsatia.pgs.com.galsatia.features.maps.service.OfflineMapsDownloadService;
import galsatia.pgs.com.galsatia.features.maps.view.MapActivity;
import galsatia.pgs.com.galsatia.features.poilist.PoiListActivity;
import stubs.mapbox.ShadowGeoJsonSource;
import stubs.mapbox.ShadowMapView;
import stubs.mapbox.ShadowMapboxMap;
import stubs.mapbox.ShadowOfflineManager;
import stubs.mapbox.ShadowStyle;

/** The points of interest, the map screen and the offline map of the trip the login stored, opened from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest extends StandInServerTest {

    @Test
    public void poiListShowsThePoisItsFilterKeepsOneCategoryAndARowOpensTheMap() {
        PoiListActivity list = TestTrips.open(PoiListActivity.class, TestTrips.openHome(TestTrips.logIn("DEMO", "4821")), "Points of interest");
        RecyclerView pois = list.findViewById(R.id.poi_list);
        // The trip has four POIs, and the count is awaited rather than asserted because the
        // adapter may not be filled yet.
        TestTrips.waitFor(() -> pois.getAdapter().getItemCount() == 4);
        TestTrips.waitFor(() -> TestTrips.shownText(pois).contains("Riverside cafe"));
        assertTrue(TestTrips.shownText(pois).contains("Fortress on Castle Rock above the Old Town."));

        // With no filter active, tapping Sight narrows the list to that one category, so four rows
        // become two: Inverness Castle stays and the cafe goes.
        tapIcon(list.findViewById(R.id.bottom_menu).findViewById(R.id.bottomMenuRecycler), "Sight");
        TestTrips.waitFor(() -> pois.getAdapter().getItemCount() == 2);
        TestTrips.waitFor(() -> TestTrips.shownText(pois).contains("Inverness Castle") && !TestTrips.shownText(pois).contains("Riverside cafe"));

        TestTrips.tapRow(pois, 0);
        Intent map = TestTrips.nextStarted(list);
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // Row 0 is one of the two sights, and their order is not fixed, so either POI id 201 or
        // 204 is accepted; -1 marks a missing extra.
        assertTrue(map.getIntExtra("POI_ID_KEY", -1) == 201 || map.getIntExtra("POI_ID_KEY", -1) == 204);
    }

    @Test
    public void mapFromHomePlacesAMarkerPerLocationAndPoiFramesTheTripAndItsFilterHidesACategory() {
        MapActivity map = TestTrips.open(MapActivity.class, TestTrips.openHome(TestTrips.logIn("DEMO", "4821")), "Maps");
        // Unwraps the MapView's shadow to get its MapboxMap, then that map's own shadow, which
        // exposes the style, camera updates and click listeners.
        ShadowMapboxMap mapbox = Shadow.extract(((ShadowMapView) Shadow.extract(map.findViewById(R.id.map_view))).getMap());
        // markers returns null until the style is set and holds the POI source, so this waits for
        // the map to load its markers.
        TestTrips.waitFor(() -> markers(mapbox, "poi_marker_source") != null);
        assertEquals(3, markers(mapbox, "location_marker_source").size());
        assertEquals(4, markers(mapbox, "poi_marker_source").size());
        assertEquals(1, mapbox.clickListeners.size());

        // The last camera update is the one that framed the trip, and its bounds are read
        // reflectively through ReflectionHelpers.
        LatLngBounds framed = ReflectionHelpers.callInstanceMethod(mapbox.cameraUpdates.get(mapbox.cameraUpdates.size() - 1), "getBounds");
        assertTrue(framed.contains(new LatLng(55.9533, -3.1883)) && framed.contains(new LatLng(57.4778, -4.2247)));

        RecyclerView filter = map.findViewById(R.id.bottom_menu).findViewById(R.id.bottomMenuRecycler);
        tapIcon(filter, "Sight");
        // Taps toggle categories: Sight alone shows 2, adding Walk shows 3, adding Food shows all
        // 4, and removing Sight again leaves 2, the walk and the cafe checked by title below.
        TestTrips.waitFor(() -> shown(mapbox).size() == 2);
        tapIcon(filter, "Walk");
        TestTrips.waitFor(() -> shown(mapbox).size() == 3);
        tapIcon(filter, "Food");
        TestTrips.waitFor(() -> shown(mapbox).size() == 4);
        tapIcon(filter, "Sight");
        TestTrips.waitFor(() -> shown(mapbox).size() == 2);
        // shown sorts the titles, so this comparison does not depend on marker order.
        assertEquals(Arrays.asList("Black Spout Wood", "Riverside cafe"), shown(mapbox));
    }

    @Test
    public void poiListReopenedOnTheCurrentLocationEntryKeepsItsFilter() {
        MainActivity home = TestTrips.openHome(TestTrips.logIn("DEMO", "4821"));
        PoiListActivity list = TestTrips.open(PoiListActivity.class, home, "Points of interest");
        RecyclerView pois = list.findViewById(R.id.poi_list);
        TestTrips.waitFor(() -> pois.getAdapter().getItemCount() == 4);
        tapIcon(list.findViewById(R.id.bottom_menu).findViewById(R.id.bottomMenuRecycler), "Sight");
        TestTrips.waitFor(() -> pois.getAdapter().getItemCount() == 2);

        // Opens the settings dialog from the options menu, then idles the main looper so the
        // dialog exists before it is looked up.
        shadowOf(list).clickMenuItem(R.id.action_settings);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView settings = ShadowDialog.getLatestDialog().findViewById(R.id.poi_list_settings_items);
        // Clicks the smallestLocation control in the Current location row, then idles again so the
        // choice is applied before going back home.
        settings.findViewHolderForAdapterPosition(rowWith(settings, "Current location")).itemView.findViewById(R.id.smallestLocation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestTrips.pressBack(list, home);

        // A new PoiListActivity instance must come back with the Sight filter applied: two rows,
        // Inverness Castle among them, rather than all four.
        PoiListActivity again = TestTrips.open(PoiListActivity.class, home, "Points of interest");
        RecyclerView shown = again.findViewById(R.id.poi_list);
        TestTrips.waitFor(() -> TestTrips.shownText(shown).contains("Inverness Castle"));
        assertEquals(2, shown.getAdapter().getItemCount());
    }

    @Test
    public void poiTappedInTheListOpensTheMapWithItsDetail() {
        PoiListActivity list = TestTrips.open(PoiListActivity.class, TestTrips.openHome(TestTrips.logIn("DEMO", "4821")), "Points of interest");
        RecyclerView pois = list.findViewById(R.id.poi_list);
        TestTrips.tapRow(pois, rowWith(pois, "Riverside cafe"));
        // Robolectric only records started activities, so the map is built from the recorded
        // intent and taken through setup by hand.
        MapActivity map = Robolectric.buildActivity(MapActivity.class, TestTrips.nextStarted(list)).setup().get();
        View detail = map.findViewById(R.id.detail_view);
        // The detail panel fills in once the POI named in the intent is loaded, and it shows the
        // cafe's description and name.
        TestTrips.waitFor(() -> TestTrips.shownText(detail).contains("Lunch stop by the River Ness."));
        assertEquals("Riverside cafe", ((TextView) detail.findViewById(R.id.map_detail_name)).getText().toString());
    }

    /** The map's markers in the source with the id, as the map would draw them. */
    private static List<Feature> markers(ShadowMapboxMap map, String sourceId) {
        // With no style yet the map has not loaded, and returning null lets callers wait on that.
        if (map.style() == null) {
            return null;
        }
        // Each source added to the style is read through its GeoJsonSource shadow, and the one
        // whose id matches holds the FeatureCollection the map would render.
        for (Source source : ((ShadowStyle) Shadow.extract(map.style())).sources) {
            ShadowGeoJsonSource geoJson = Shadow.extract(source);
            if (sourceId.equals(geoJson.id)) {
                return geoJson.features.features();
            }
        }
        // Also null when the style has no source with that id.
        return null;
    }

    /** The titles of the POI markers the filter lets the map draw. */
    private static List<String> shown(ShadowMapboxMap map) {
        List<String> titles = new ArrayList<>();
        // A marker counts as shown only when its property_visible flag is true, and its title is
        // taken from property_title.
        for (Feature poi : markers(map, "poi_marker_source")) {
            if (poi.getBooleanProperty("property_visible")) {
                titles.add(poi.getStringProperty("property_title"));
            }
        }
        // Sorted so that callers can compare against a fixed alphabetical list.
        Collections.sort(titles);
        return titles;
    }

    private static void tapIcon(RecyclerView icons, String label) {
        TestTrips.tapRow(icons, rowWith(icons, label));
    }

    /** The position of the first row of the list that shows the label, once the list shows it. */
    private static int rowWith(RecyclerView list, String label) {
        // Waiting until the list shows the label means some row holds it, so the unbounded loop
        // below finds it.
        TestTrips.waitFor(() -> TestTrips.shownText(list).contains(label));
        for (int row = 0; ; row++) {
            // Copied into an effectively final local so the lambda can capture this row's index.
            int position = row;
            // A row's view holder may not be bound yet, and waiting for it keeps itemView from
            // being read on null.
            TestTrips.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
            if (TestTrips.shownText(list.findViewHolderForAdapterPosition(row).itemView).contains(label)) {
                return row;
            }
        }
    }

    @Test
    public void offlineMapServiceAsksTheMapCacheForTheTripsRegionsAndStoresTheMap() throws Exception {
        // Logs in, then runs the started OfflineMapsDownloadService so the download happens within
        // this test.
        TestTrips.logIn("DEMO", "4821");
        TestTrips.runStarted(OfflineMapsDownloadService.class);

        // The server records each map request it receives, and exactly one is expected, for the
        // outdoors style.
        JsonArray requests = TestTrips.serverState(server.baseUrl()).getAsJsonArray("mapRequests");
        assertEquals(1, requests.size());
        JsonObject request = requests.get(0).getAsJsonObject();
        assertEquals("mapbox://styles/mapbox/outdoors-v11", request.get("style").getAsString());
        assertEquals(2 + 4, request.getAsJsonArray("regions").size()); // the two offline locations and the four POIs

        // The service writes maps under the app's files dir in offline_map, and exactly one file
        // named mapbox_offline_ plus digits must be there.
        File[] maps = new File(RuntimeEnvironment.getApplication().getFilesDir(), "offline_map").listFiles();
        assertEquals(1, maps.length);
        assertTrue(maps[0].getName().matches("mapbox_offline_\\d+\\.db"));
        // Its bytes must equal the reference file highlands.db, read relative to the working
        // directory.
        assertTrue(Arrays.equals(Files.readAllBytes(Paths.get("stubs/data/maps/highlands.db")), Files.readAllBytes(maps[0].toPath())));
        // The shadow offline manager's merged list must hold only this file's absolute path, so
        // the written file, and no other, is what was merged.
        assertEquals(Collections.singletonList(maps[0].getAbsolutePath()), ShadowOfflineManager.merged);
    }
}
