/*
 * Acts as the map step between removeOutdatedNotifications and NotificationsReloader: when the
 * itinerary's departure or return date differs from the response, it deletes that itinerary's TIME
 * and AUTOOPENING notifications, then passes the list on unchanged.
 */
package galsatia.pgs.com.galsatia.rx.observables

import io.reactivex.functions.Function
import app.db.entity.Notification
import galsatia.pgs.com.galsatia.model.NotificationType

/**
 * Deletes time and auto-opening notifications when the itinerary dates differ from the response.
 */
internal class NotificationsUpdater(private val parent: DbNotificationsMapper) :
        Function<List<Notification>, List<Notification>> {

    override fun apply(t: List<Notification>): List<Notification> {
        return updateNotifications(t)
    }

    private fun updateNotifications(dbNotifications: List<Notification>): List<Notification> {
        // Either difference is enough, so an unchanged departure date with a new return date still
        // triggers both deletions.
        if (parent.itinerary.departureDate != parent.response.getDepartureDate()
                || parent.itinerary.returnDate != parent.response.getReturnDate()) {
            parent.observables.galsatiaDatabase.notificationDao
                    .deleteByType(parent.itinerary.id!!, NotificationType.TIME)
            parent.observables.galsatiaDatabase.notificationDao
                    .deleteByType(parent.itinerary.id!!, NotificationType.AUTOOPENING)
        }
        return dbNotifications
    }
}
