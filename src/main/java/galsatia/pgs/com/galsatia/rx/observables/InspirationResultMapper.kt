package galsatia.pgs.com.galsatia.rx.observables

import i.a.f0.n_2
import app.buttons.LookupResult
import galsatia.pgs.com.galsatia.model.Itinerary

object InspirationResultMapper : n_2<Itinerary,LookupResult.InspirationLookupResult> {
    override fun d(it: Itinerary): LookupResult.InspirationLookupResult {
        // The result is always marked true, whatever inspiration the itinerary holds.
        var insp = it.inspiration
        return LookupResult.InspirationLookupResult(insp,true)
    }
}
