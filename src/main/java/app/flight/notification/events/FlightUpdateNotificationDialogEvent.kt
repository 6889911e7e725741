/*
 * Carries one FlightNotificationData; equality and copy follow data class rules.
 */
package app.flight.notification.events

data class FlightUpdateNotificationDialogEvent(val data: FlightNotificationData)
