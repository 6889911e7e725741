/*
 * Title is refNumber, a comma, then the feature's property_title; a null itinerary renders as the
 * text null.
 */
package galsatia.pgs.com.galsatia.features.maps.view

import com.mapbox.geojson.Feature
import galsatia.pgs.com.galsatia.model.Itinerary

class MarkerClickTitleLambda(private val feature: Feature) : (Itinerary?) -> String {
    override fun invoke(it: Itinerary?): String {
        return "${it?.refNumber}, ${feature.getStringProperty("property_title")}"
    }
}
