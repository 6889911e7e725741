package stubs.mapbox;

import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for a symbol layer of the map under Robolectric: the real one is made by the native
 * renderer; here its id, source and filter are kept. Set for every test in robolectric.properties.
 */
@Implements(SymbolLayer.class)
public class ShadowSymbolLayer extends ShadowLayer {

    public String id;
    public String sourceId;
    public Expression filter;

    /**
     * Replaces the real constructor, so no native layer is created.
     */
    @Implementation
    protected void __constructor__(String id, String sourceId) {
        this.id = id;
        this.sourceId = sourceId;
    }

    @Implementation
    protected void setFilter(Expression filter) {
        this.filter = filter;
    }
}
