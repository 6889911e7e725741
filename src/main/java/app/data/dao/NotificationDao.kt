/*
 * Declares the storage contract for notifications kept per itinerary, plus two default Rx helpers.
 * findOptionalByType wraps the nullable findByType result through RxOptionals.wrap inside a Single
 * that runs at subscription. getPostNotificationsToSend turns the stored rows from
 * getNotificationsToSend into PostNotification request objects. Type names are produced by the
 * toNotificationName extension.
 */
package app.data.dao

import app.db.entity.DbPostNotification
import app.db.entity.Notification
import app.optional.Optional
import app.optional.RxOptionals
import io.reactivex.Completable
import io.reactivex.Single
import org.joda.time.DateTime
import galsatia.pgs.com.galsatia.components.network.model.messaging.NotificationData
import galsatia.pgs.com.galsatia.components.network.model.messaging.PostNotification
import galsatia.pgs.com.galsatia.model.NotificationType
import galsatia.pgs.com.galsatia.model.RelativeTo

interface NotificationDao {

    fun insertNotification(notification: Notification): Long

    fun deleteByType(itineraryId: Long, type: NotificationType)

    fun findByType(itineraryId: Long, type: NotificationType): Notification?

    fun getAllByType(type: NotificationType): List<Notification>

    fun hasNotificationsOfType(ids: List<Long>, type: NotificationType): Boolean

    fun getNotifications(ititnerary_id: Long, type: NotificationType): List<Notification>

    fun findAllByType(itinerary_id: Long, type: NotificationType): List<Notification>

    fun deleteNotification(id: Long)

    fun countByItinerary(id: Long, itinerary_id: Long): Int

    fun saveNotification(notification: Notification): Completable

    fun saveLocationNotification(
            itinerary_id: Long,
            title: String,
            message: String?,
            lat: Double?,
            lng: Double?,
            radius: Long?,
            duration: Long?,
            timezone: String?
    )

    fun scheduleNotification(
            itinerary_id: Long,
            flightId: Long,
            message: String,
            channelId: String?,
            timestamp: Long?,
            timezone: Long?,
            tag: RelativeTo?
    )

    fun updateNotification(notification: Notification)

    fun delete(notification: Notification)

    fun findByTypes(itinerary_id: Long, type: NotificationType, type1: NotificationType, type2: NotificationType): Single<List<Notification>>

    fun findById(id: Long): Notification

    fun getNotification(id: Long): Single<Notification>

    fun setNotificationSent(id: Int, timestamp: Long)

    fun getNotificationsToSend(itineraryId: Long): Single<List<DbPostNotification>>

    fun findByItineraryAndId(id: Long, itineraryId: Long): Notification

    fun updateNotificationText(itineraryId: Long, text: String, link: String?)

    fun clearItinerary(itinerary_id: Long)

    fun deleteSentForItinerary(itinerary_id: Long): Completable

    fun deleteForItinerary(itinerary_id: Long): Completable

    fun findOptionalByType(itineraryId: Long, type: NotificationType): Single<Optional<Notification?>> = Single.fromCallable {
        RxOptionals.wrap(findByType(itineraryId, type))
    }

    // Empty optional when there is nothing to send
    fun getPostNotificationsToSend(itineraryId: Long): Single<Optional<List<PostNotification>?>> =
            getNotificationsToSend(itineraryId).map { list ->
                RxOptionals.wrap(if (list.isEmpty()) {
                    // This null becomes the empty Optional, which lets callers tell
                    // nothing-to-send apart from a list.
                    null
                } else {
                    list.map {
                        // receivedAt reads timestamp as epoch milliseconds in the default zone and
                        // prints it as ISO 8601; with a UTC default, 0 gives
                        // 1970-01-01T00:00:00.000Z. type is null when the row has no type, and
                        // data is built only when url is non-null.
                        PostNotification(
                                messageId = it.id,
                                receivedAt = DateTime(it.timestamp).toDateTimeISO().toString(),
                                type = it.type?.toNotificationName()?.value,
                                message = it.content,
                                data = it.url?.let { url -> NotificationData(url) })
                    }
                })
            }

}
