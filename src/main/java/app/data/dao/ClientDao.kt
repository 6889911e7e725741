/*
 * Deletes, looks up and renames the Client rows of one itinerary. renameClient wraps a lookup and
 * an update in a Completable that runs only when subscribed.
 */
package app.data.dao

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import com.j256.ormlite.stmt.DeleteBuilder
import io.reactivex.Completable
import java.sql.SQLException
import galsatia.pgs.com.galsatia.model.Client
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class ClientDao(dao: Dao<Client, Int>) : RuntimeExceptionDao<Client, Int>(dao) {

    /**
     * Removes every client with this itinerary_id. A failure is only logged, so the caller cannot
     * see it.
     */
    fun deleteClientsByItinerary(itineraryId: Long) {

        try {
            val deleteBuilder: DeleteBuilder<Client, Int> = deleteBuilder()

            deleteBuilder.where().eq("itinerary_id", itineraryId)
            deleteBuilder.delete()

        } catch (e: SQLException) {
            LogUtils.logException(e)
        }

    }

    /**
     * Matches fullname exactly. If several rows match, the first one returned wins.
     */
    @Throws(SQLException::class)
    fun findClientByName(itineraryId: Long, name: String): Client? {
        return queryBuilder()
                .where()
                .eq("fullname", name)
                .and()
                .eq("itinerary_id", itineraryId)
                .queryForFirst()
    }

    /**
     * A client that is not found is not an error: nothing is updated and the Completable
     * completes.
     */
    fun renameClient(oldClientName: String, newFriendlyName: String, itineraryId: Long): Completable {
        return Completable.create { emitter ->
            try {
                val client: Client? = findClientByName(itineraryId, oldClientName)
                if (client != null) {
                    client.friendlyName = newFriendlyName
                    update(client)
                }
            } catch (e: SQLException) {
                LogUtils.logException(e)
                emitter.onError(e)
            }
            emitter.onComplete()
        }

    }
}
