/*
 * Pairs the captured thread list with each emitted id-to-name map, which is the input
 * ThreadNameMapper expects.
 */
package galsatia.pgs.com.galsatia.components.repository

import app.messaging.model.MessagingThread
import io.reactivex.functions.Function

class ThreadNamesPairer(private val threads: List<MessagingThread>) :
        Function<Map<Long, String>, Pair<List<MessagingThread>, Map<Long, String>>> {

    override fun apply(names: Map<Long, String>) = Pair(threads, names)

}
