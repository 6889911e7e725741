/*
 * A function that accepts an itinerary, ignores it and always returns null.
 */
package galsatia.pgs.com.galsatia.components.repository

import galsatia.pgs.com.galsatia.model.Itinerary

object SendAnalyticsIgnoreItinerary : (Itinerary) -> Void? {

    override fun invoke(itinerary: Itinerary): Void? = null

}
