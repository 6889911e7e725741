package galsatia.pgs.com.galsatia.rx.observables

import io.reactivex.SingleSource
import io.reactivex.functions.Function
import galsatia.pgs.com.galsatia.model.Itinerary

/**
 * Initial nesting mapper. Maps nested itineraries to unique reference numbers. Will sync nesting if needed.
 * @property observables Itinerary observables used to fulfill actions
 * @property itineraryId Id of itinerary to synchronize nesting for (if needed)
 * @property refNumber Reference number of parent itinerary to synchronize nesting for (as String)
 * @property forceRefresh Passed on to the nesting synchronization
 */
internal class NestingMapper(val observables: ItineraryObservables, val itineraryId: Long, val refNumber: String,
                             val forceRefresh: Boolean) : Function<List<Itinerary>, SingleSource<ArrayList<String>>> {

    /**
     * Stored nests for itineraryId are looked up first; only when none are stored does
     * NestingQueryMapper start a sync and map it with the upstream list.
     */
    override fun apply(t: List<Itinerary>): SingleSource<ArrayList<String>> {
        return observables.getDatabase().nestingDao().nestedItineraries(itineraryId).flatMap(NestingQueryMapper(this,
                t))
    }
}
