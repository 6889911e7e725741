/*
 * Runnable that, when run, passes its stored coordinate to the activity's handleMapClick.
 */
package galsatia.pgs.com.galsatia.features.maps.view

import com.mapbox.mapboxsdk.geometry.LatLng

class CenterOnLocationTask(private val latLng: LatLng, private val activity: MapActivity) :
    Runnable {
    override fun run() {
        activity.handleMapClick(latLng)
    }
}
