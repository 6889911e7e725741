/*
 * Queries journal rows stored under String keys, selecting by uuid, by itinerary, and by the
 * sync_action column.
 */
package app.data.dao

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import galsatia.pgs.com.galsatia.model.journal.Journal

class JournalDao(dao: Dao<Journal, String>) : RuntimeExceptionDao<Journal, String>(dao) {

    /**
     * Expects a row with this uuid to exist. With none, reading syncAction from the null result
     * throws.
     */
    fun getSyncActionByUuid(journalUuid: String): String = queryBuilder()
            .where()
            .like("uuid", journalUuid)
            .queryForFirst()
            .syncAction

    fun findByItineraryAndSyncAction(itineraryId: Long, syncAction: String): List<Journal> {
        return queryBuilder()
                .where()
                .eq("itinerary_id", itineraryId)
                .and()
                .eq("sync_action", syncAction)
                .query()
    }

    /**
     * Rows whose sync_action is "delete" are excluded. The rest come newest lastUpdated first.
     */
    fun findPendingByItinerary(itineraryId: Long): List<Journal> {
        return queryBuilder()
                .orderBy("lastUpdated", false)
                .where()
                .eq("itinerary_id", itineraryId)
                .and()
                .not()
                .eq("sync_action", "delete")
                .query()
    }
}
