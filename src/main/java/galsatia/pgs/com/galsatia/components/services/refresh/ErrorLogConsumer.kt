/*
 * Rx error callback that passes each received throwable to LogUtils for logging.
 */
package galsatia.pgs.com.galsatia.components.services.refresh

import io.reactivex.functions.Consumer
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

object ErrorLogConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        LogUtils.logThrowable(t)
    }
}
