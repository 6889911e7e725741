package galsatia.pgs.com.galsatia.rx.observables

import io.reactivex.functions.BiFunction
import app.buttons.LookupResult
import galsatia.pgs.com.galsatia.model.Itinerary

/**
 * Combines an itinerary and the local paths of its assets to ItineraryLookupResult.
 * @property itinerary Itinerary, to which the assets belong to
 */
internal class ItineraryAssetsCombiner(private val itinerary: Itinerary) :
        BiFunction<Pair<String?, String>, Itinerary, LookupResult.ItineraryLookupResult> {
    /**
     * Delegates to combine, which drops the upstream itinerary.
     */
    override fun apply(t: Pair<String?, String>, u: Itinerary): LookupResult.ItineraryLookupResult {
        return combine(t, u)
    }

    /**
     * otherItinerary is only accepted to match the BiFunction shape; the result always uses the
     * constructor itinerary and always sets the flag to true.
     */
    @Suppress("UNUSED_PARAMETER")
    fun combine(assets: Pair<String?, String>, otherItinerary: Itinerary): LookupResult.ItineraryLookupResult {
        return LookupResult.ItineraryLookupResult(itinerary, true, assets)
    }
}
