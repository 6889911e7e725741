package galsatia.pgs.com.galsatia.rx.observables

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import app.cache.entity.DbNestedItinerary
import galsatia.pgs.com.galsatia.model.Itinerary

/**
 * Resolves nesting stored in database.
 * If database has nests, the first nested itinerary is updated and an empty list is returned. Otherwise nesting is
 * synchronized and mapped to reference numbers.
 * @property nesting Nested itineraries passed from upstream
 */
internal class NestingQueryMapper(val nestingMapper: NestingMapper, val nesting: List<Itinerary>) :
        Function<List<DbNestedItinerary>, SingleSource<ArrayList<String>>> {

    override fun apply(t: List<DbNestedItinerary>): SingleSource<ArrayList<String>> {
        return resolveNesting(t)
    }

    /**
     * Both database branches emit an empty list, so callers only get reference numbers when
     * nesting has to be synchronized.
     */
    private fun resolveNesting(nested: List<DbNestedItinerary>): SingleSource<ArrayList<String>> {
        return if (nested.isNotEmpty()) {
            // already have nesting in database, no need to sync
            val observables = nestingMapper.observables
            // Only the first stored nest is applied; any further entries are ignored here.
            val itinerary = observables.getItineraryContext().itineraryDao().queryForId(nested.first().nestedItineraryId)
            if (itinerary != null) {
                // The parent reference number is saved before the nested itinerary is updated, and
                // only when that nested itinerary exists.
                observables.getItineraryContext().settings().saveRefNumber(nestingMapper.refNumber)
                // The nested itinerary is marked as not logged separately and given the first
                // nest's location as its nesting configuration.
                itinerary.isLoggedSeparately = false
                itinerary.currentNestingConfiguration = nested.first().locationId
                observables.getItineraryContext().itineraryDao().update(itinerary)
                Single.just(arrayListOf())
            } else {
                // A stored nest whose itinerary is missing from the database is not synced again.
                Single.just(arrayListOf())
            }
        } else {
            // no nesting stored yet, synchronize it
            nestingMapper.observables.syncNesting(nestingMapper.itineraryId, nestingMapper.refNumber,
                    nestingMapper.forceRefresh).map(NestingIdsMapper(this))
        }
    }
}
