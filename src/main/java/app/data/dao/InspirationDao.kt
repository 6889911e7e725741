/*
 * Looks up, updates and refreshes Inspiration rows keyed by their reference code. The lookup and
 * the token update find rows by referenceCode, while the response refresh writes through the
 * object's own id.
 */
package app.data.dao

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import java.sql.SQLException
import galsatia.pgs.com.galsatia.components.network.model.inspiration.InspirationResponse
import galsatia.pgs.com.galsatia.model.inspirations.Inspiration
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class InspirationDao(dao: Dao<Inspiration, Long>): RuntimeExceptionDao<Inspiration, Long>(dao) {

    fun getInspirationByReference(refNumber: String): Inspiration? {
        try {
            // LIKE gets the reference unchanged, so any % or _ in it acts as a wildcard. The first
            // match, or null, is returned, and an SQLException is logged and rethrown unchecked.
            return queryBuilder().where()
                    .like("referenceCode", refNumber)
                    .queryForFirst()
        } catch (e: SQLException) {
            LogUtils.logErrorForClass(InspirationDao::class.java, "queryForRefNumber threw exception on: $refNumber")
            LogUtils.logThrowable(e)
            throw RuntimeException(e)
        }

    }

    @Throws(SQLException::class)
    fun updateTokenAndLogin(refNumber: String, token: String, loginId: String) {
        // Every row whose referenceCode equals refNumber exactly gets both columns set in one
        // UPDATE.
        val updateBuilder = updateBuilder()
        val where = updateBuilder.where()
        where.eq("referenceCode", refNumber)
        updateBuilder.updateColumnValue("firebaseToken", token)
        updateBuilder.updateColumnValue("loginId", loginId)
        updateBuilder.update()
    }

    fun updateFromResponse(existingInspiration: Inspiration, data: InspirationResponse): Dao.CreateOrUpdateStatus {
        existingInspiration.operatorCode = data.operatorCode
        existingInspiration.contactEmail = data.contactEmail
        existingInspiration.contactPhoneNumber = data.contactPhoneNumber

        return super.createOrUpdate(existingInspiration)
    }
}
