/*
 * Decodes a POI icon file and registers it as a style image named from the item's id.
 */
package galsatia.pgs.com.galsatia.features.maps.view

import android.graphics.BitmapFactory
import com.mapbox.mapboxsdk.maps.Style
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.util.IconItem.PoiIconItem

class PoiMarkerIconLambda(
    private val item: PoiIconItem,
    private val activity: MapActivity,
    private val style: Style
) {

    suspend fun addIcon() {
        val bmp = BitmapFactory.decodeFile(item.localPath)

        withContext(Dispatchers.Main) {
            // decodeFile gives null for a missing or unreadable file, in which case no image is
            // added.
            bmp?.let { b ->
                style.addImage("poi_marker_icon_layer_" + item.id, b)
            }
        }
    }
}
