/*
 * Wraps the inspiration stored on an itinerary in an inspiration lookup result whose flag is
 * always true.
 */
package galsatia.pgs.com.galsatia.rx.observables

import io.reactivex.functions.Function
import app.buttons.LookupResult
import galsatia.pgs.com.galsatia.model.Itinerary

object InspirationResultMapper : Function<Itinerary,LookupResult.InspirationLookupResult> {
    override fun apply(it: Itinerary): LookupResult.InspirationLookupResult {
        var insp = it.mInspiration
        return LookupResult.InspirationLookupResult(insp,true)
    }
}
