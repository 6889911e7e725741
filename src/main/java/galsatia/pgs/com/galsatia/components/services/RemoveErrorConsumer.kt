/*
 * Logs a failed removal as a new exception that names every ref code in the batch and carries the
 * original error's stack trace but not its message.
 */
package galsatia.pgs.com.galsatia.components.services

import io.reactivex.functions.Consumer
import java.util.ArrayList
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class RemoveErrorConsumer(private val refCodes: ArrayList<String>) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        val ex = Exception("Couldn't remove ref codes: $refCodes")
        ex.stackTrace = throwable.stackTrace
        LogUtils.logThrowable(ex)
    }
}
