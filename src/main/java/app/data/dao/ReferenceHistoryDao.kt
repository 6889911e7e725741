/*
 * Keeps reference-code history rows, newest first by insertTime, and renames or deletes them by
 * refCode.
 */
package app.data.dao

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import io.reactivex.Single
import galsatia.pgs.com.galsatia.model.ReferenceHistory

class ReferenceHistoryDao(dao: Dao<ReferenceHistory, Int>) :
    RuntimeExceptionDao<ReferenceHistory, Int>(dao) {

    fun getAllOrderedByInsertTime(): List<ReferenceHistory> {
        return queryBuilder()
            .orderBy("insertTime", false)
            .query()
    }

    /**
     * Returns all rows except those with currentRef, newest first.
     */
    fun getOtherReferences(currentRef: String): List<ReferenceHistory> {
        return queryBuilder()
            .orderBy("insertTime", false)
            .where()
            .not()
            .eq("refCode", currentRef)
            .query()
    }
    
    /**
     * Every row with the old code gets the new one; inspiration is set to true only when inspired
     * is true, so null or false leaves it unchanged.
     */
    fun updateReferenceCode(oldReferenceCode: String, newReferenceCode: String, inspired: Boolean? = null) {
        val  update = updateBuilder()

        update
            .where()
            .eq("refCode", oldReferenceCode)

        update.updateColumnValue("refCode", newReferenceCode)

        if(inspired == true)
            update.updateColumnValue("inspiration", true)

        update.update()
    }
    
    /**
     * Always uses the default inspired of null, so inspiration is never changed here; the update
     * runs on subscription.
     */
    fun updateReferenceCodeRx(oldReferenceCode: String, newReferenceCode: String): Single<Unit> {
        return Single.fromCallable {
            updateReferenceCode(oldReferenceCode, newReferenceCode)
        }
    }

    /**
     * Returns the number of deleted rows, which is zero when none match.
     */
    fun deleteByReferenceCode(referenceCode: String): Int {
        val deleteBuilder = deleteBuilder()
        deleteBuilder.where().eq("refCode", referenceCode)
        return deleteBuilder.delete()
    }
}
