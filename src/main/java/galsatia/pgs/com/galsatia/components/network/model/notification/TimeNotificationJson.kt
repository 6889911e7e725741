/*
 * Holds one timed notification payload and converts it into a stored Notification.
 * NotificationsResponse also uses this class for the overlay item, converting it with type
 * AUTOOPENING instead of the default TIME.
 */
package galsatia.pgs.com.galsatia.components.network.model.notification

import com.google.gson.annotations.SerializedName
import app.db.entity.Notification
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.NotificationType
import galsatia.pgs.com.galsatia.model.RelativeTo

/**
 * Standard Gson entity [BaseNotificationJson] of ONE timed notification item
 */
class TimeNotificationJson : BaseNotificationJson() {

    @SerializedName("showAt")
    var showAt: Long = 0

    @SerializedName("deliveryAt")
    var deliveryAt: Long = 0

    /**
     * Has no SerializedName, so Gson matches the JSON key by the field name. It stays a raw string
     * until toNotification maps it.
     */
    var relativeTo: String? = null

    override fun toString(): String {
        return "TimeNotificationJson{" +
                "showAt=" + showAt +
                ", deliveryAt=" + deliveryAt +
                '}'.toString()
    }

    fun toNotification(itinerary: Itinerary, type: NotificationType = NotificationType.TIME): Notification {
        return Notification(
            backendId = id,
            content = content.orEmpty(),
            type = type,
            url = url,
            showAt = showAt,
            deliveryAt = deliveryAt,
            // Any unrecognised non-null value is treated as relative to the start
            relativeTo = when(relativeTo) {
                // A null value stays null rather than falling back to START. A string equal to
                // START's own value also reaches the else branch.
                null -> null
                RelativeTo.END.value -> RelativeTo.END
                RelativeTo.ABSOLUTE.value -> RelativeTo.ABSOLUTE
                else -> RelativeTo.START
            },
            itinerary = itinerary.id
        )
    }
}
