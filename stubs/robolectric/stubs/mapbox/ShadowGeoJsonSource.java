package stubs.mapbox;

import com.mapbox.geojson.FeatureCollection;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for a GeoJSON source of the map under Robolectric: the real one hands its features to the
 * native renderer; here the id and the last features set are kept, so a test sees the markers.
 * Set for every test in robolectric.properties.
 */
@Implements(GeoJsonSource.class)
public class ShadowGeoJsonSource extends ShadowSource {

    public String id;
    public FeatureCollection features;

    /**
     * Replaces the real constructor, so no native peer is created for this source.
     */
    @Implementation
    protected void __constructor__(String id, FeatureCollection features) {
        this.id = id;
        this.features = features;
    }

    @Implementation
    protected void setGeoJson(FeatureCollection features) {
        this.features = features;
    }
}
