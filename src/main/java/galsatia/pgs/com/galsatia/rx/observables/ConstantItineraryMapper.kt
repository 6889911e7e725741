package galsatia.pgs.com.galsatia.rx.observables

import io.reactivex.functions.Function
import galsatia.pgs.com.galsatia.model.Itinerary

/**
 * Maps any input to the same itinerary
 * @property itinerary Object to send
 */
internal class ConstantItineraryMapper(private val itinerary: Itinerary) : Function<Array<Any>, Itinerary> {
    override fun apply(t: Array<Any>): Itinerary {
        // Ignores every element of the input array, so the result is the constructor itinerary
        // even for an empty array.
        return itinerary
    }
}
