/*
 * Makes an itinerary's stored clients match a received list, and sends client renames to the
 * server before applying them locally.
 */
package app.itinerary.sync

import app.database.DatabaseManager
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import galsatia.pgs.com.galsatia.components.network.model.ClientHolder
import galsatia.pgs.com.galsatia.components.network.model.ClientResponse
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiRequest
import galsatia.pgs.com.galsatia.model.Client
import galsatia.pgs.com.galsatia.model.Itinerary

class ClientSyncService(private val db: DatabaseManager, private val api: GalsatiaApiRequest) {

    fun syncClients(jsonClients: List<Client>, itinerary: Itinerary): Single<List<Client>> {
        // The clientName is cleared and saved when no incoming client has that full name.
        // return@forEach only ends the current lambda call, so the scan continues, which gives the
        // same result.
        if (itinerary.clientName != null) {
            var clientExists = false
            jsonClients.forEach {
                if (itinerary.clientName == it.fullname) {
                    clientExists = true
                    return@forEach
                }
            }
            if (!clientExists) {
                itinerary.clientName = null
                db.itineraryDao.update(itinerary)
            }
        }
        // This delete runs when the method is called, but the re-inserts run only on subscription,
        // so an unsubscribed result leaves the itinerary with no clients.
        db.clientDao.deleteClientsByItinerary(itinerary.id!!)
        return Observable.fromIterable(jsonClients).doOnNext {
            it.setItinerary(itinerary)
            db.clientDao.createOrUpdate(it)
        }.toList()
    }

    private fun putClient(clientName: String, friendlyName: String, itineraryRefNumber: String): Completable {
        return api.putClient(itineraryRefNumber, ClientHolder(ClientResponse(clientName, friendlyName)))
    }

    /**
     * The local rename is subscribed only after the server call completes, so a server error skips
     * it.
     */
    fun renameClient(
            oldClientName: String,
            newFriendlyName: String,
            itineraryRefNumber: String,
            itineraryId: Long
    ) = putClient(oldClientName, newFriendlyName, itineraryRefNumber)
            .andThen(db.clientDao.renameClient(oldClientName, newFriendlyName, itineraryId))

}
