/*
 * Declares storage for operator info looked up by itinerary, and builds an upsert on top of it.
 * upsertFromResponse looks up the itinerary's row and either updates it under the stored id or
 * inserts a new one, mapping through the OperatorInfoMapper extensions. replaceAsync and
 * upsertAsync wrap that same call in a Single run at subscription. findByItineraryAsync wraps the
 * nullable lookup in an Optional.
 */
package app.data.dao

import app.db.entity.DbOperatorInfo
import app.optional.Optional
import app.optional.RxOptionals
import io.reactivex.Single
import galsatia.pgs.com.galsatia.components.network.model.OperatorInfoResponse

interface OperatorInfoDao {

    fun insertOperatorInfo(operatorInfo: DbOperatorInfo)

    fun updateOperatorInfo(operatorInfo: DbOperatorInfo)

    fun findByItinerary(itineraryId: Long): DbOperatorInfo?

    fun deleteByItinerary(itineraryId: Long)

    // Returns null when there is no response to store
    fun upsertFromResponse(response: OperatorInfoResponse?, itineraryId: Long): Unit? {
        if (response == null) return null

        val existing = findByItinerary(itineraryId)
        if (existing != null) {
            // Reusing existing.id makes the update target the stored row instead of adding a
            // second one.
            updateOperatorInfo(response.toOperatorInfoWithId(itineraryId, existing.id))
        } else {
            insertOperatorInfo(response.toOperatorInfo(itineraryId))
        }
        return Unit
    }

    fun replaceAsync(response: OperatorInfoResponse?, itineraryId: Long): Single<Unit> =
            Single.fromCallable<Unit> {
                // In RxJava 2, a callable returning null ends the Single with a
                // NullPointerException, so a null response fails rather than emitting.
                upsertFromResponse(response, itineraryId)
            }

    fun findByItineraryAsync(itineraryId: Long): Single<Optional<DbOperatorInfo?>> =
            Single.fromCallable {
                RxOptionals.wrap(findByItinerary(itineraryId))
            }

    /**
     * Updates the existing row or inserts a new one, and a null response makes the callable
     * return null.
     */
    fun upsertAsync(response: OperatorInfoResponse?, itineraryId: Long): Single<Unit> =
            Single.fromCallable<Unit> {
                upsertFromResponse(response, itineraryId)
            }
}
