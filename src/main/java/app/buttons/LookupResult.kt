/*
 * Result of looking up a reference code, used by ItineraryLogger: an itinerary match, an
 * inspiration match, or a miss carrying the code. Matches also report whether they were newly
 * logged.
 */
package app.buttons

import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.inspirations.Inspiration

sealed class LookupResult {

    data class ItineraryLookupResult(
        val itinerary: Itinerary,
        val newlyLogged: Boolean,
        val paths: Pair<String?, String?>? = null
    ) : LookupResult()

    data class InspirationLookupResult(
        val inspiration: Inspiration,
        val newlyLogged: Boolean
    ) : LookupResult()

    data class NotFoundLookupResult(
        val refNumber: String
    ) : LookupResult()
}
