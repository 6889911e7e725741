/*
 * Hides the map detail view, and its visibility callback then sets the map controls' visibility
 * from the value the detail view passes back.
 */
package galsatia.pgs.com.galsatia.features.maps.view

import com.galsatia.apps.redmountain.R
import galsatia.pgs.com.galsatia.features.maps.view.mapdetail.MapDetailView

class OnCreateCollapseLambda(private val activity: MapActivity) :
    () -> Unit {
    override fun invoke() {
        collapseMapDetail()
    }

    fun collapseMapDetail() {
        activity.findViewById<MapDetailView>(R.id.detail_view)
            .setDetailVisible(false) {
                activity.setMapControlsVisible(it)
            }
    }
}
