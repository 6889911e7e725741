/*
 * Logs a failed token update as a new exception that names the itinerary id and reuses the
 * original error's stack trace but not its message.
 */
package galsatia.pgs.com.galsatia.components.services

import io.reactivex.functions.Consumer
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class UpdateErrorConsumer(private val itineraryId: Long) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        val ex = Exception("Couldn't update tokens for itinerary: $itineraryId")
        ex.stackTrace = throwable.stackTrace
        LogUtils.logThrowable(ex)
    }
}
