/*
 * Finds and deletes DailyDocument rows tied to one daily id using ORMLite builders.
 */
package app.data.dao

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import galsatia.pgs.com.galsatia.model.DailyDocument

class DailyDocumentDao(dao: Dao<DailyDocument, Long>) : RuntimeExceptionDao<DailyDocument, Long>(dao) {

    /**
     * Returns documents of the given daily whose _id is absent from newIds; for example, stored
     * ids 1, 2 and 3 with newIds 1 and 3 yield document 2.
     */
    fun getRemovedByDailyId(newIds: List<Long>, dailyId: Long): List<DailyDocument> = queryBuilder()
            .where()
            .`in`("daily_id", dailyId)
            .and()
            .notIn("_id", newIds)
            .query()

    fun deleteByDailyId(dailyId: Long) {
        deleteBuilder().apply {
            where()
                    .eq("daily_id", dailyId)
        }.delete()
    }
}
