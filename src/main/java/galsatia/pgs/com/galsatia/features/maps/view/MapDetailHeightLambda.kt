/*
 * Callback that, given detail visibility, shows or hides the map controls and passes along the
 * item's coordinate and the detail height.
 */
package galsatia.pgs.com.galsatia.features.maps.view

import galsatia.pgs.com.galsatia.features.maps.model.MapDetailItem

class MapDetailHeightLambda(
    private val detailHeight: Int,
    private val activity: MapActivity,
    private val item: MapDetailItem
) : (Boolean) -> Unit {

    override fun invoke(it: Boolean) {
        applyMapDetailHeight(it)
    }

    fun applyMapDetailHeight(visible: Boolean) {
        activity.setMapControlsVisible(visible, item.latLng, detailHeight)
    }
}
