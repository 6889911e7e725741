package galsatia.pgs.com.galsatia.rx.observables

import io.reactivex.functions.Function4
import app.buttons.LookupResult
import app.optional.Optional
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.assets.Asset

/**
 * Zips four sources - itinerary, a completion signal and two optional assets - to ItineraryLookupResult.
 * Just maps them to ItineraryLookupResult with local paths of both assets.
 * @property newlyLogged Flag passed on to the lookup result
 */
internal class ItineraryAssetsZipper(private val newlyLogged: Boolean) : Function4<Itinerary, Unit, Optional<Asset>,
        Optional<Asset>, LookupResult.ItineraryLookupResult> {
    /**
     * The Unit source only acts as a completion signal and its value is unused; an empty optional
     * gives a null path in the pair.
     */
    override fun apply(t1: Itinerary, t2: Unit, t3: Optional<Asset>,
                       t4: Optional<Asset>): LookupResult.ItineraryLookupResult {
        return LookupResult.ItineraryLookupResult(t1, newlyLogged, Pair(t3.value?.localPath, t4.value?.localPath))
    }
}
