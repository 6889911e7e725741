/*
 * Holds one notifications payload and turns it into the Notification list for an itinerary.
 * buildNotifications drops expired GPS items and keeps every timed item, converting each with its
 * own toNotification. It appends the overlay item as AUTOOPENING and logs the final count.
 */
package galsatia.pgs.com.galsatia.components.network.model.notification

import com.google.gson.annotations.SerializedName
import app.db.entity.Notification
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.NotificationType
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

/**
 * Standard Gson entity of a notifications response
 */
data class NotificationsResponse(
    @SerializedName("gpsNotifications")
    val gpsNotifications: List<GpsNotificationJson> = emptyList(),
    @SerializedName("timedNotifications")
    val timedNotifications: List<TimeNotificationJson> = emptyList(),
    @SerializedName("overlayNotification")
    val autoopeningNotification: TimeNotificationJson? = null
) {

    fun buildNotifications(itinerary: Itinerary): List<Notification> {
        val itineraryBase = itinerary.loginTime.time

        // Drop GPS notifications that ended before the login time
        val filtered = gpsNotifications.filter {
            // With toDay 1700000000 the product is 1700000000000. The test is strict, so an item
            // ending exactly at the login instant is dropped too.
            it.toDay * 1000 > itineraryBase // toDay in gps notifications is in second unit (instead millis)
        }
        val notifications = filtered.map { it.toNotification(itinerary) } + timedNotifications.map { it.toNotification(itinerary) }
        val autoopeningNotification = this.autoopeningNotification?.toNotification(itinerary, NotificationType.AUTOOPENING)
        // The order is GPS items, then timed items, then the overlay item last; without an overlay
        // the list is returned as built.
        val realNotifications = autoopeningNotification?.let {notifications + it } ?: notifications
        LogUtils.logInfoForClass(NotificationsResponse::class.java, "Filtered notifications list size: " + realNotifications.size)

        return realNotifications
    }
}
