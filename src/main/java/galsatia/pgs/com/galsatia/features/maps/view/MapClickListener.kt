/*
 * Resolves a map tap with up to four hit tests on the activity, stopping at the first that returns
 * true: location labels, POI labels, location icons, then POI icons. Only when every test misses
 * does the fallback branch run.
 */
package galsatia.pgs.com.galsatia.features.maps.view

import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.galsatia.apps.redmountain.R
import galsatia.pgs.com.galsatia.features.maps.view.mapdetail.MapDetailView

class MapClickListener(private val activity: MapActivity) : MapboxMap.OnMapClickListener {
    override fun onMapClick(point: LatLng): Boolean {
        // Label layers are tested before icon layers, so a tap over both a label and an icon is
        // handled as a label tap.
        if (!activity.handleMarkerTap(
                point,
                activity.locationInfoViews,
                "location_marker_label_layer",
                "location_marker_id"
            )
        ) {
            if (!activity.handleMarkerTap(
                    point,
                    activity.poiInfoViews,
                    "poi_marker_label_layer",
                    "poi_marker_id"
                )
            ) {
                if (!activity.handleMarkerClicks(
                        point, "location_marker_icon_layer",
                        activity.locationFeatures,
                        "location_marker_id",
                        activity.locationSource
                    )
                ) {
                    if (!activity.handleMarkerClicks(
                            point, "poi_marker_icon_layer",
                            activity.poiFeatures,
                            "poi_marker_id",
                            activity.poiSource
                        )
                    ) {
                        // Nothing was hit: hide the detail view and reset the POI source
                        activity.findViewById<MapDetailView>(R.id.detail_view)
                            .setDetailVisible(false) {
                                activity.setMapControlsVisible(it)
                            }

                        // poiSource is nullable; when it is null the reset is skipped.
                        activity.poiSource?.setGeoJson(activity.poiFeatures)
                    }
                }
            }
        }

        // Always returns true, marking the tap as consumed whether or not anything was hit.
        return true
    }
}
