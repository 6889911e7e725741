/*
 * Function object mapping an itinerary to its refNumber; a null itinerary gives null.
 */
package galsatia.pgs.com.galsatia.features.maps.view

import galsatia.pgs.com.galsatia.model.Itinerary

object ItineraryReferenceLambda : (Itinerary?) -> String? {
    override fun invoke(itinerary: Itinerary?): String? {
        return itinerary?.refNumber
    }
}
