package stubs.mapbox;

import com.mapbox.mapboxsdk.maps.UiSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the map's compass, attribution and logo switches under Robolectric: the real ones
 * act on the views of the native map view, which the stand-in map view doesn't have; here they do
 * nothing. Set for every test in robolectric.properties.
 */
@Implements(UiSettings.class)
public class ShadowUiSettings {

    @Implementation
    protected void setCompassEnabled(boolean enabled) {
    }

    @Implementation
    protected void setAttributionEnabled(boolean enabled) {
    }

    @Implementation
    protected void setLogoEnabled(boolean enabled) {
    }
}
