/*
 * Rx error fallback: ignores the throwable and emits, as a one-item stream, the itinerary passed
 * to its constructor.
 */
package galsatia.pgs.com.galsatia.components.services.refresh

import io.reactivex.Observable
import io.reactivex.functions.Function
import galsatia.pgs.com.galsatia.model.Itinerary

class FallbackItinerary(private val itinerary: Itinerary) : Function<Throwable, Observable<Itinerary>> {
    override fun apply(t: Throwable): Observable<Itinerary> {
        return Observable.just(itinerary)
    }
}
