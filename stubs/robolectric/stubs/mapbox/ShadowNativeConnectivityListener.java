package stubs.mapbox;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the map SDK's link from network changes to its native file source under
 * Robolectric: the real one is native code; here it does nothing. Set in robolectric.properties.
 */
@Implements(className = "com.mapbox.mapboxsdk.net.NativeConnectivityListener")
public class ShadowNativeConnectivityListener {

    /**
     * Skips the native set-up the real constructor performs.
     */
    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected void onNetworkStateChanged(boolean connected) {
    }
}
