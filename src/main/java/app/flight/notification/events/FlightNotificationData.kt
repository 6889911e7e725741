/*
 * Holds a notification's text and id, with its flight and itinerary ids.
 */
package app.flight.notification.events

data class FlightNotificationData(val notificationText: String,
                                  val notificationId: Long,
                                  val flightId: Int,
                                  val itineraryId: Long)
