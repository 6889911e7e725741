/*
 * Pairs each emitted message list with the captured itinerary's id, which is read on every call,
 * giving (messages, itineraryId).
 */
package galsatia.pgs.com.galsatia.components.repository

import app.messaging.model.Message
import io.reactivex.functions.Function
import galsatia.pgs.com.galsatia.model.Itinerary

class ItineraryIdPairer(private val itinerary: Itinerary) : Function<List<Message>, Pair<List<Message>, Long>> {

    override fun apply(messages: List<Message>) = Pair(messages, itinerary.id)

}
