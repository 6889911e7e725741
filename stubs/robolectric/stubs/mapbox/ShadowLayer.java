package stubs.mapbox;

import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.PropertyValue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the base of the map's layers under Robolectric: the real one checks the native map's
 * thread and hands its properties to the native renderer; here both do nothing.
 * Set for every test in robolectric.properties.
 */
@Implements(Layer.class)
public class ShadowLayer {

    /**
     * Skips the real thread check, so layers may be touched from any thread.
     */
    @Implementation
    protected void checkThread() {
    }

    @Implementation
    protected void setProperties(PropertyValue<?>... properties) {
    }
}
