/*
 * Identifies a notification by refCode string and id, with its text.
 */
package app.flight.notification.events

data class OverlayNotificationDialogEvent(
    val refCode: String,
    val notificationId: Long,
    val notificationText: String)
