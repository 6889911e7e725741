/*
 * Reconciles notifications received for an itinerary with the rows stored through the notification
 * DAO. processNotifications feeds each incoming notification through applyNotification on
 * subscription and emits the same objects, possibly with notifiedAt and createdAt set.
 * applyNotification either updates a row found by backend id and itinerary id or inserts a new
 * one, and isNotificationChanged decides whether a stored timed notification is rescheduled.
 */
package app.itinerary.sync

import app.db.entity.Notification
import app.db.entity.getTimestampToShowTimeNotification
import io.reactivex.Observable
import io.reactivex.Single
import java.sql.SQLException
import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.NotificationType
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class NotificationUpdater(val database: GalsatiaDatabase) {

    /**
     * process notifications, computes showAt variable and stores it in database and returns it
     */
    fun processNotifications(jsonNotifications: List<Notification>, itinerary: Itinerary): Single<List<Notification>> {
        // Nothing runs until the Single is subscribed; the database calls then run on the
        // subscribing thread, and the Boolean returned by applyNotification is dropped.
        val x = Observable.fromIterable(jsonNotifications)
                .map {
                    applyNotification(it, itinerary)
                    it
                }
        return  x
                .toList()
    }

    /**
     * Returns true if notification should be shown immediately
     */
    fun applyNotification(notification: Notification, itineraryDB: Itinerary): Boolean {
        val usableBackendId = notification.backendId
        // A stored row counts only when the backend id is set and a row with that id exists for
        // this itinerary; notifications without a backend id are always inserted.
        if (usableBackendId != null && database.notificationDao.countByItinerary(usableBackendId, itineraryDB.id) != 0) {
            try {
                // Every update branch returns false, so an already stored notification is never
                // reported as due for immediate display.
                return when (notification.type) {
                    NotificationType.TIME,  NotificationType.AUTOOPENING -> {
                        val backendID = notification.backendId ?: run {
                            LogUtils.logThrowable(Exception("Backend notification without id: $notification"))
                            return false
                        }
                        val old = database.notificationDao.findByItineraryAndId(backendID, itineraryDB.id)
                        // Rescheduling happens only when a stored row was found and one of the
                        // compared fields differs.
                        if (isNotificationChanged(old, notification)) {
                            database.notificationDao.scheduleNotification(
                                    notification.backendId!!,
                                    itineraryDB.id,
                                    notification.content,
                                    notification.url,
                                    notification.showAt,
                                    notification.deliveryAt,
                                    notification.relativeTo
                            )
                        }
                        false
                    }
                    NotificationType.GPS -> {
                        // GPS notifications are written again on every sync, with no change check.
                        database.notificationDao.saveLocationNotification(
                                notification.backendId!!,
                                notification.content,
                                notification.url,
                                notification.latitude,
                                notification.longitude,
                                notification.fromDay,
                                notification.toDay,
                                notification.locationName
                        )
                        false
                    }
                    else -> {
                        database.notificationDao.updateNotificationText(
                                notification.backendId!!,
                                notification.content,
                                notification.url
                        )
                        false
                    }
                }
            }catch (ex: SQLException) {
                // A database failure is logged and swallowed, so the caller gets false rather than
                // an error.
                LogUtils.logThrowable(ex)
            }

            return false
        } else {
            var showImmediately = false
            // Only TIME and AUTOOPENING get a show time, computed from the itinerary and the user
            // data stored for it; other types stay null and are inserted without notifiedAt.
            val showAt: Long? = when {
                notification.type == NotificationType.TIME ||
                        notification.type == NotificationType.AUTOOPENING -> {
                    val timeZone = database.userDataDao.getUserData(itineraryDB.id)
                    notification.getTimestampToShowTimeNotification(itineraryDB, timeZone)
                }
                else -> null
            }
            if (showAt != null) {
                // A time already in the past counts as due: showAt = now - 60000 sets notifiedAt
                // to that value and makes the method return true.
                if (showAt < System.currentTimeMillis()) {
                    notification.notifiedAt = showAt
                    showImmediately = true
                }
            }
            notification.createdAt = System.currentTimeMillis()

            database.notificationDao.insertNotification(notification)
            return showImmediately
        }
    }

    /**
     * Returns true if old notification differs from the new one
     */
    fun isNotificationChanged(old: Notification?, new: Notification) : Boolean {
        // A missing old row gives false, so nothing is rescheduled; location, day range and type
        // are not compared.
        return  old != null && (
                    old.content != new.content || old.url != new.url ||
                    old.showAt != new.showAt || old.deliveryAt != new.deliveryAt ||
                    old.relativeTo != new.relativeTo
                )
    }
}
