package galsatia.pgs.com.galsatia.rx.observables

import i.a.b0
import i.a.f0.n_2
import i.a.x
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.inspirations.Inspiration

class InspirationApplier(private val itinerary : Itinerary) : n_2<Inspiration, b0<Itinerary>> {
    override fun d(inspiration: Inspiration): b0<Itinerary> {
        // Changes the passed itinerary in place, so callers holding it see auto-opening enabled
        // and the new inspirations.
        itinerary.autoopeningEnabled = true
        itinerary.setInspirations(inspiration)
        return x.q(itinerary)
    }
}
