/*
 * Takes a (threads, names) pair, such as ThreadNamesPairer emits. It sets each thread's title from
 * the map keyed by itinerary id and returns the threads in their original order.
 */
package galsatia.pgs.com.galsatia.components.repository

import app.messaging.model.MessagingThread
import io.reactivex.functions.Function

object ThreadNameMapper : Function<Pair<List<MessagingThread>, Map<Long, String>>, List<MessagingThread>> {

    override fun apply(threadsAndNames: Pair<List<MessagingThread>, Map<Long, String>>): List<MessagingThread> {
        val threads = threadsAndNames.first
        val names = threadsAndNames.second

        val threadsWithNames = ArrayList<MessagingThread>(threads.size)

        for (thread in threads) {
            // This mutates the existing thread objects, and an itinerary id absent from the map
            // sets the title to null.
            thread.title = names[thread.itineraryId]
            threadsWithNames.add(thread)
        }

        return threadsWithNames
    }

}
