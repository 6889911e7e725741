/*
 * Builds an unread Notification of the flights type for one itinerary and flight, timestamped when
 * it is created.
 */
package app.util

import app.db.entity.Notification
import galsatia.pgs.com.galsatia.model.NotificationType

fun createFlightNotification(message: String, itineraryId: Long, flightId: Int): Notification {
    // Epoch milliseconds, stored unchanged as createdAt.
    val currentTimeMillis = System.currentTimeMillis()
    return Notification(
        content = message,
        type = NotificationType.FLIGHTS,
        createdAt = currentTimeMillis,
        isRead = false,
        itinerary = itineraryId,
        flightId = flightId,
    )
}
