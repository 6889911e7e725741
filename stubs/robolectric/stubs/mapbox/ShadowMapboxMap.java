package stubs.mapbox;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the native side of the map under Robolectric: a style is loaded at once (an empty
 * Style whose sources, layers and images ShadowStyle keeps), camera moves are recorded instead of
 * animated, and the listeners the app adds are kept. Set for every test in robolectric.properties.
 */
@Implements(MapboxMap.class)
public class ShadowMapboxMap {

    /** Every camera move the app asked for, in order. */
    public final List<CameraUpdate> cameraUpdates = new ArrayList<>();
    /** The map-click listeners now registered. */
    public final List<MapboxMap.OnMapClickListener> clickListeners = new ArrayList<>();

    private Style style;
    private CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(0.0, 0.0)).zoom(0.0).build();

    @Implementation
    protected void setStyle(String uri, Style.OnStyleLoaded callback) {
        try {
            style = ReflectionHelpers.callConstructor(Style.class,
                    ClassParameter.from(Style.Builder.class, new Style.Builder().fromUri(uri)),
                    ClassParameter.from(Class.forName("com.mapbox.mapboxsdk.maps.NativeMap"), null));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        callback.onStyleLoaded(style);
    }

    @Implementation
    protected Style getStyle() {
        return style;
    }

    /** The style loaded last. */
    public Style style() {
        return style;
    }

    @Implementation
    protected CameraPosition getCameraPosition() {
        // Always the starting position, target (0, 0) at zoom 0; recorded camera moves never
        // change it, unlike on the real map.
        return cameraPosition;
    }

    @Implementation
    protected void animateCamera(CameraUpdate update) {
        cameraUpdates.add(update);
    }

    /**
     * Zoom limits are ignored here, unlike on the real map.
     */
    @Implementation
    protected void setMaxZoomPreference(double zoom) {
    }

    @Implementation
    protected void setMinZoomPreference(double zoom) {
    }

    /**
     * Camera listeners are dropped and never called, unlike on the real map.
     */
    @Implementation
    protected void addOnCameraIdleListener(MapboxMap.OnCameraIdleListener listener) {
    }

    @Implementation
    protected void addOnCameraMoveListener(MapboxMap.OnCameraMoveListener listener) {
    }

    @Implementation
    protected void addOnMapClickListener(MapboxMap.OnMapClickListener listener) {
        clickListeners.add(listener);
    }

    @Implementation
    protected void removeOnMapClickListener(MapboxMap.OnMapClickListener listener) {
        clickListeners.remove(listener);
    }
}
