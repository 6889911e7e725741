/*
 * Same shape as the flight-update event: a single FlightNotificationData payload.
 */
package app.flight.notification.events

data class FlightsReminderDialogEvent(val data: FlightNotificationData)
