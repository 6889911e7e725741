package stubs.mapbox;

import android.content.Context;

import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the map SDK's offline database under Robolectric: the real one is native code the
 * JVM can't load. It keeps the paths of the map files the app merges into it and answers that the
 * merge is done. Set for every test in robolectric.properties.
 */
@Implements(OfflineManager.class)
public class ShadowOfflineManager {

    /** The map files merged so far, in order. */
    public static final List<String> merged = new ArrayList<>();

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected void mergeOfflineRegions(String path, OfflineManager.MergeOfflineRegionsCallback callback) {
        merged.add(path);
        // Calls back at once with no regions; the real merge reports the regions it added.
        callback.onMerge(new OfflineRegion[0]);
    }

    @Resetter
    public static void reset() {
        merged.clear();
    }
}
