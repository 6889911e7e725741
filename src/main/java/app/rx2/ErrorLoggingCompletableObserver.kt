/*
 * Base CompletableObserver whose onError logs the throwable and prints its stack trace, leaving
 * onSubscribe and onComplete to subclasses.
 */
package app.rx2

import io.reactivex.CompletableObserver
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

abstract class ErrorLoggingCompletableObserver : CompletableObserver {
    override fun onError(e: Throwable) {
        LogUtils.logThrowable(e)
        e.printStackTrace()
    }
}
