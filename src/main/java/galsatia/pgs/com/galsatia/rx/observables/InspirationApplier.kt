/*
 * Marks the given itinerary as auto-opening, attaches the inspiration to it, and emits that same
 * object as a Single, so the constructor's itinerary is changed in place.
 */
package galsatia.pgs.com.galsatia.rx.observables

import io.reactivex.SingleSource
import io.reactivex.functions.Function
import io.reactivex.Single
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.inspirations.Inspiration

class InspirationApplier(private val itinerary : Itinerary) : Function<Inspiration, SingleSource<Itinerary>> {
    override fun apply(inspiration: Inspiration): SingleSource<Itinerary> {
        itinerary.setAutoopeningEnabled(true)
        itinerary.setMInspiration(inspiration)
        return Single.just(itinerary)
    }
}
