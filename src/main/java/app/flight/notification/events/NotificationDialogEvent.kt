/*
 * Like FlightNotificationData without the flight id: text, notification id, itinerary id.
 */
package app.flight.notification.events

data class NotificationDialogEvent(
    val notificationText: String,
    val notificationId: Long,
    val itineraryId: Long)
