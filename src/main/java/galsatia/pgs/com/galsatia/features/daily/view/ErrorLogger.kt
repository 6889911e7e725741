/*
 * Sends each error from an Rx chain to LogUtils.logThrowable. DailyFragment uses the shared
 * instance as the error callback of its accommodation lookup.
 */
package galsatia.pgs.com.galsatia.features.daily.view

import io.reactivex.functions.Consumer
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

/**
 * Logger for rx chain error
 */
internal class ErrorLogger : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        LogUtils.logThrowable(throwable)
    }

    companion object {

        // singleton
        val instance = ErrorLogger()
    }
}
