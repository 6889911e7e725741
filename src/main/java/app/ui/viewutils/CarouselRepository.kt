/*
 * Builds the itinerary lists shown in a carousel from two databases. getRelatedItineraries picks
 * the set: either a parent with its nested itineraries, or the current itinerary with its own
 * nested ones. It does this through loadItinerariesLimited and findParentItinerary, which query
 * synchronously and return plain values. loadCarouselItineraries then attaches background and logo
 * asset paths to each itinerary through CarouselItineraryZipper.
 */
package app.ui.viewutils

import app.database.DatabaseManager
import io.reactivex.Observable
import io.reactivex.Single
import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase
import galsatia.pgs.com.galsatia.components.repository.model.nesting.CarouselItinerary
import galsatia.pgs.com.galsatia.model.Itinerary

class CarouselRepository(private val db: DatabaseManager, private val galsatiaDatabase: GalsatiaDatabase) {

    fun loadCarouselItineraries(currentItinerary: Itinerary): Single<List<CarouselItinerary>> {
        // Each itinerary's two asset lookups are zipped, and flatMap merges the zipped results, so
        // the list holds them in the order the zips emit.
        return getRelatedItineraries(currentItinerary).flatMap {
            Observable.fromIterable(it)
                    .flatMap { itinerary ->
                        val backgroundSingle = db.assetDao
                                .findAssetOptional(itinerary.id, "ITINERARY_BACKGROUND_IMAGE")
                        val logoSingle = db.assetDao
                                .findAssetOptional(itinerary.id, "ITINERARY_LOGO_IMAGE")

                        Single.zip(backgroundSingle, logoSingle,
                                CarouselItineraryZipper(itinerary)).toObservable()
                    }.toList()
        }
    }

    /**
     * Example with countLimit 3: custom locations 5 and 7 yield one nesting, because 7 has none.
     * The other nestings of this itinerary, minus those at locations 5 and 7, are then appended,
     * say four of them, and the first three of the five are kept. Without a limit, every nesting
     * is returned.
     */
    fun loadItinerariesLimited(itineraryId: Long, countLimit: Int? = null): List<Itinerary> {
        // custom nesting blocks come first, the remaining nested itineraries fill up to the limit
        val hasCustomNestingBlocks = db.locationDao.findByItineraryOrdered(itineraryId, true)
        var customNestedIds = hasCustomNestingBlocks.map { it.id.toLong() }
        if (countLimit != null) {
            customNestedIds = customNestedIds.take(countLimit)
        }
        var allNestingItinerariesResult = customNestedIds.mapNotNull { galsatiaDatabase.nestedItineraryDao.findNestedForLocation(it) }

        if (countLimit == null || allNestingItinerariesResult.size < countLimit) {

            // Skipping the custom locations keeps a nesting from appearing twice in the result.
            val allItinerariesWithNestedId = galsatiaDatabase.nestedItineraryDao.getNested(itineraryId).filter { !customNestedIds.contains(it.locationId) }
            allNestingItinerariesResult = allNestingItinerariesResult + allItinerariesWithNestedId

        }

        if (countLimit != null) {
            allNestingItinerariesResult = allNestingItinerariesResult.take(countLimit)
        }

        // Nestings whose itinerary is not in the database are dropped, and each loaded itinerary
        // is marked with the location it is nested at.
        return allNestingItinerariesResult.mapNotNull { nesting ->
            db.itineraryDao.queryForId(nesting.nestedItineraryId)?.apply {
                setCurrentNestingConfiguration(nesting.locationId)
            }
        }
    }

    fun findParentItinerary(itineraryId: Long): Itinerary? {
        // Returns null when the id has no nesting row or when the referenced parent itinerary is
        // not found.
        return galsatiaDatabase.nestedItineraryDao.findNested(itineraryId)?.let {
            db.itineraryDao.queryForId(it.itineraryId)
        }
    }

    fun getRelatedItineraries(currentItinerary: Itinerary): Single<List<Itinerary>> {
        // Single.just takes an already computed value, so these queries run on the caller's thread
        // when this method is called, not on subscription.
        return Single.just(let {
            //nested: the parent's other itineraries plus the parent
            if (currentItinerary.hasCurrentNestingConfiguration()) {
                val parentItinerary = findParentItinerary(currentItinerary.id)
                parentItinerary?.let { parent ->
                    (loadItinerariesLimited(parent.id).toList() + parent)
                } ?: emptyList()
            } else {
                //main
                val nestedItineraries = loadItinerariesLimited(currentItinerary.id)
                // With no nested itineraries the result is empty, so the current itinerary is
                // never listed alone.
                if (nestedItineraries.isNotEmpty()) {
                    nestedItineraries.toList() + currentItinerary
                } else {
                    emptyList<Itinerary>()
                }
            }

        })
    }


}
