package app.data.dao

import app.notification.db.DbDoNotDisturb
import io.reactivex.Flowable

/**
 * Storage for do-not-disturb links tied to itineraries.
 */
interface ItineraryLinkDao {

    fun insertLink(link: DbDoNotDisturb): Long

    fun addLink(itineraryId: Long, linkId: Long)

    /**
     * Emits null when the itinerary has no link.
     */
    fun observeByItinerary(itineraryId: Long): Flowable<DbDoNotDisturb?>

    fun removeLink(id: Long)
}
