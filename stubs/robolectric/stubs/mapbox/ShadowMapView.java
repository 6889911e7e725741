package stubs.mapbox;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.MapboxMapOptions;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.UiSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the map view under Robolectric: the real one starts a native renderer. Here it is a
 * plain empty frame whose map is ready at once (a MapboxMap whose native parts are the other
 * shadows of this package); the lifecycle calls the app forwards do nothing.
 * Set for every test in robolectric.properties.
 */
@Implements(MapView.class)
public class ShadowMapView extends ShadowViewGroup {

    private MapboxMap map;

    /**
     * These constructors replace the real ones, so the context, attributes and map options are
     * ignored and no native map is set up.
     */
    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected void __constructor__(Context context, AttributeSet attrs) {
    }

    @Implementation
    protected void __constructor__(Context context, AttributeSet attrs, int defStyleAttr) {
    }

    @Implementation
    protected void __constructor__(Context context, MapboxMapOptions options) {
    }

    /** The map handed to the app, made on the first request. */
    public MapboxMap getMap() {
        if (map == null) {
            try {
                UiSettings ui = ReflectionHelpers.callConstructor(UiSettings.class,
                        ClassParameter.from(Class.forName("com.mapbox.mapboxsdk.maps.Projection"), null),
                        ClassParameter.from(Class.forName("com.mapbox.mapboxsdk.maps.FocalPointChangeListener"), null),
                        ClassParameter.from(float.class, 1f),
                        ClassParameter.from(MapView.class, null));
                map = ReflectionHelpers.callConstructor(MapboxMap.class,
                        ClassParameter.from(Class.forName("com.mapbox.mapboxsdk.maps.NativeMap"), null),
                        ClassParameter.from(Class.forName("com.mapbox.mapboxsdk.maps.Transform"), null),
                        ClassParameter.from(UiSettings.class, ui),
                        ClassParameter.from(Class.forName("com.mapbox.mapboxsdk.maps.Projection"), null),
                        ClassParameter.from(Class.forName("com.mapbox.mapboxsdk.maps.MapboxMap$OnGesturesManagerInteractionListener"), null),
                        ClassParameter.from(Class.forName("com.mapbox.mapboxsdk.maps.CameraChangeDispatcher"), null),
                        ClassParameter.from(java.util.List.class, new java.util.ArrayList<>()));
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        return map;
    }

    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        // Always calls back before returning, with the one map getMap keeps; the real view waits
        // while its map isn't ready yet.
        callback.onMapReady(getMap());
    }

    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
    }

    @Implementation
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Implementation
    protected void onStart() {
    }

    @Implementation
    protected void onResume() {
    }

    @Implementation
    protected void onPause() {
    }

    @Implementation
    protected void onStop() {
    }

    @Implementation
    protected void onDestroy() {
    }

    @Implementation
    protected void onLowMemory() {
    }
}
