/*
 * Declares the storage contract for chat messages and builds a few default methods on the abstract
 * ones. addNewMessages reads the itinerary's stored messages, drops notifications and any message
 * whose backendId is already stored, and passes the rest to updateMessages. sendTextMessage saves
 * one outgoing message through saveMessage, typed SENT. Counts and lists come back as Flowable
 * streams, while single lookups come back as Single.
 */
package app.data.dao

import app.db.entity.DbMessage
import app.messaging.model.Message
import app.messaging.model.MessagingThread
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import galsatia.pgs.com.galsatia.model.MessageType

interface MessageDao {

    fun insertMessage(message: DbMessage): Long

    fun saveMessage(message: DbMessage): Completable

    fun getMessageSummaries(itinerary_id: Long): Flowable<List<Message>>

    fun getAllMessages(): Flowable<List<MessagingThread>>

    fun findMessage(id: Long): Single<DbMessage>

    fun countUnreadForItinerary(itinerary_id: Long): Flowable<Int>

    fun countAllMessages(): Flowable<Int>

    fun getMessageCount(): Single<Int>

    fun updateMessages(messages: List<DbMessage>)

    /**
     * The stored messages are read at subscription, not at call time. Only stored ids are checked,
     * so two incoming messages sharing a new backendId both pass. The Single emits Unit once
     * updateMessages returns.
     */
    fun addNewMessages(itinerary_id: Long, messages: List<DbMessage>): Single<Unit> {
        return Single.fromCallable {
            val messageIds = getMessagesForItinerary(itinerary_id)
                    .map { it.backendId }
            // Skips notifications and messages the itinerary already has
            val messagesToCreate = messages
                    .filter { it.type != MessageType.NOTIFICATION }
                    .filter { it.backendId !in messageIds }
            updateMessages(messagesToCreate)
        }
    }

    fun sendTextMessage(
            backendId: String,
            itinerary_id: Long,
            text: String,
            createdAt: Long
    ): Completable {
        // The createdAt value is stored as the message timestamp. The Completable comes from
        // saveMessage, so the write happens however that implementation schedules it.
        return saveMessage(DbMessage(
                backendId = backendId,
                itineraryId = itinerary_id,
                text = text,
                type = MessageType.SENT,
                timestamp = createdAt))
    }

    fun getMessagesForItinerary(itineraryId: Long): List<DbMessage>

    fun setBackendId(localId: Long, backendId: String)

    fun deleteMessagesByIds(ids: List<Pair<Long, String>>): Completable = Completable.fromCallable {
        ids.forEach { setBackendId(it.first, it.second) }
    }

    fun markMessageRead(id: Long): Completable

    fun clearDeletedMessages(itinerary_id: Long)

    fun deleteAllMessages(itinerary_id: Long): Completable

    fun deleteItineraryMessages(itinerary_id: Long): Completable
}
