package stubs.mapbox;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for a loaded map style under Robolectric: the real one hands sources, layers and images
 * to the native renderer; here they are kept so a test can see what the map would draw.
 * Set for every test in robolectric.properties.
 */
@Implements(Style.class)
public class ShadowStyle {

    public final List<Source> sources = new ArrayList<>();
    public final List<Layer> layers = new ArrayList<>();
    public final List<String> images = new ArrayList<>();

    @Implementation
    protected void addSource(Source source) {
        sources.add(source);
    }

    @Implementation
    protected void addLayer(Layer layer) {
        layers.add(layer);
    }

    @Implementation
    protected void addLayerBelow(Layer layer, String below) {
        // The below id is ignored and the layer goes to the end, so this list doesn't show the
        // drawing order the real style would use.
        layers.add(layer);
    }

    @Implementation
    protected void addImage(String name, Bitmap image) {
        images.add(name);
    }

    @Implementation
    protected void addImage(String name, Drawable image) {
        images.add(name);
    }
}
