/*
 * Renders a view into a bitmap and registers it as a style image for one location marker's label.
 */
package galsatia.pgs.com.galsatia.features.maps.view

import android.view.View
import com.mapbox.geojson.Feature
import com.mapbox.mapboxsdk.maps.Style
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LocationMarkerLabelLambda(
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
            // The image name joins the label-layer prefix with the feature's location_marker_id,
            // giving one image per marker.
            style.addImage("location_marker_label_layer_" + feature.getStringProperty("location_marker_id"), bmp)
        }
    }
}
