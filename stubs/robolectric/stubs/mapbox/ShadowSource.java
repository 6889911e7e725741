package stubs.mapbox;

import com.mapbox.mapboxsdk.style.sources.Source;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the base of the map's data sources under Robolectric: the real one checks it runs on
 * the thread the native map started on, which doesn't exist here. Set in robolectric.properties.
 */
@Implements(Source.class)
public class ShadowSource {

    @Implementation
    protected void checkThread() {
    }
}
