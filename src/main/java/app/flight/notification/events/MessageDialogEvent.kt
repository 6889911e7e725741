/*
 * Pairs a message id and its text with an itinerary id.
 */
package app.flight.notification.events

data class MessageDialogEvent(val id: Long, val itineraryId: Long, val text: String)
