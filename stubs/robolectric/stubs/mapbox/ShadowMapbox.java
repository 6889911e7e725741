package stubs.mapbox;

import android.content.Context;

import com.mapbox.mapboxsdk.Mapbox;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the map renderer's start-up under Robolectric: Mapbox.getInstance loads native code
 * that the JVM can't load, so it does nothing here (the app already carries on without a map).
 * Set for every test in robolectric.properties.
 */
@Implements(Mapbox.class)
public class ShadowMapbox {

    @Implementation
    protected static Mapbox getInstance(Context context, String accessToken) {
        // Returns null, where the real call returns the shared Mapbox instance.
        return null;
    }
}
