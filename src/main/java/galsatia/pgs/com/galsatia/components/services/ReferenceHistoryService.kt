/*
 * Keeps the reference-code history in the local database, ordered by insertTime, and sends the
 * server a request to remove this device's token for a code. moveToLastRecent records the code
 * with the Firebase manager and then updates or creates its history row. lastReference wraps
 * getLastRefCode in a deferred Single. Query errors are logged and turned into a default, null or
 * false result rather than thrown.
 */
package galsatia.pgs.com.galsatia.components.services

import android.content.SharedPreferences
import androidx.annotation.Keep
import app.database.DatabaseManager
import io.reactivex.Single
import java.sql.SQLException
import java.util.concurrent.Callable
import okhttp3.ResponseBody
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiRequest
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager
import galsatia.pgs.com.galsatia.model.ReferenceHistory
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

@Keep
class ReferenceHistoryService(private val db: DatabaseManager, private val sharedPreferences: SharedPreferences, private val api: GalsatiaApiRequest, private val firebaseManager: FirebaseManager) {
    /**
     * Takes the row with the largest insertTime. When the table is empty or the query throws, it
     * falls back to a new ReferenceHistory with an empty code and false, so callers never get
     * null.
     */
    fun getLastRefCode(): ReferenceHistory {
        return try {
            db.referenceHistoryDao.queryBuilder().orderBy("insertTime", false).queryForFirst()

        } catch (e: SQLException) {
            LogUtils.logThrowable(e)
            null
        } ?: ReferenceHistory("", false)
    }

    /**
     * Returns null both when no row has this refCode and when the query throws. Only the failure
     * case logs the warning.
     */
    fun getReferenceHistoryByRefNumber(refNumber: String): ReferenceHistory? {
        return try {
            db.referenceHistoryDao.queryBuilder().where().eq("refCode", refNumber).queryForFirst()
        } catch (e: SQLException) {
            LogUtils.logWarningForClass(ReferenceHistoryService::class.java, "Reference code not found")
            null
        }
    }

    /**
     * Every stored reference, newest first.
     */
    fun getAllReferences(): List<ReferenceHistory> = db.referenceHistoryDao.getAllOrderedByInsertTime()

    fun lastReference(): Single<ReferenceHistory> {
        // The query runs only when the Single is subscribed, on whatever scheduler the subscriber
        // chooses.
        return Single.fromCallable(Callable<ReferenceHistory> { getLastRefCode() })
    }

    /**
     * Saves the code with the Firebase manager before any database work. It then writes the
     * matching row back through update, or creates a new one. The result is true only when the DAO
     * reports exactly one affected row; an SQLException yields 0 and therefore false.
     */
    fun moveToLastRecent(refCode: String, isInspiration: Boolean): Boolean {
        LogUtils.logInfoForClass(ReferenceHistoryService::class.java, "Moving refcode to last: $refCode")
        return try {
            firebaseManager.saveReferenceCode(refCode)
            val map = db.referenceHistoryDao.queryBuilder().where().eq("refCode", refCode).queryForFirst()
            if (map != null) {
                LogUtils.logInfoForClass(javaClass, "Refcode found, updating")
                db.referenceHistoryDao.update(map)
            } else {
                LogUtils.logInfoForClass(javaClass, "Refcode not found, adding as new")
                db.referenceHistoryDao.create(ReferenceHistory(refCode, isInspiration))
            }
        } catch (e: SQLException) {
            LogUtils.logThrowable(e)
            0
        } == 1
    }

    fun sendRemoveInfoToServer(refCode: String): Single<ResponseBody> {
        // The Single is returned unsubscribed, so no request goes out until a caller subscribes.
        val token = sharedPreferences.getString("TOKEN", "")!!
        return api.removeTokenForEntry(token, refCode)
    }

    companion object {
        const val CRASHLYTICS_REF_CODE_KEY = "REF_CODE"
    }
}
