/*
 * Holds a notification's text, type, read and shown flags, optional itinerary, location and flight
 * links, and the showAt, deliveryAt and relativeTo values from which
 * getTimestampToShowTimeNotification computes its delivery time.
 */
package app.db.entity

import galsatia.pgs.com.galsatia.model.NotificationType
import galsatia.pgs.com.galsatia.model.RelativeTo

/**
 * Only content, notifiedAt, isRead, isShowed and createdAt are var; id defaults to 0 and
 * notifiedAt to -1.
 */
data class Notification(
        val id: Long = 0,
        val backendId: Long? = null,
        var content: String,
        val url: String? = null,
        val type: NotificationType,
        var notifiedAt: Long = -1,
        var isRead: Boolean = false,
        var isShowed: Boolean = false,
        val itinerary: Long? = null,
        val inspiration: Long? = null,
        val locationOfDay: Int? = null,
        val latitude: Double? = null,
        val longitude: Double? = null,
        val fromDay: Long? = null,
        val toDay: Long? = null,
        val locationName: String? = null,
        val showAt: Long? = null,
        val deliveryAt: Long? = null,
        val relativeTo: RelativeTo? = null,
        var createdAt: Long? = null,
        val flightId: Int? = null
)
