/*
 * Renders a view into a bitmap and registers it as a style image for one POI marker's label.
 */
package galsatia.pgs.com.galsatia.features.maps.view

import android.view.View
import com.mapbox.geojson.Feature
import com.mapbox.mapboxsdk.maps.Style
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PoiMarkerLabelLambda(
    private val view: View,
    private val feature: Feature,
    private val activity: MapActivity,
    private val headerMaxWidth: Int,
    private val style: Style
) {

    suspend fun addLabel() {
        val bmp = with(activity) { view.renderViewToBitmap() }

        // The label image is added to the style on the main thread
        withContext(Dispatchers.Main) {
            // The image name joins the POI label-layer prefix with the feature's poi_marker_id,
            // giving one image per marker.
            style.addImage("poi_marker_label_layer_" + feature.getStringProperty("poi_marker_id"), bmp)
        }
    }
}
