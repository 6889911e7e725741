/*
 * Base SingleObserver whose onError logs and prints the throwable; subclasses supply onSubscribe
 * and onSuccess.
 */
package app.rx2

import io.reactivex.SingleObserver
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

abstract class ErrorLoggingSingleObserver<T> : SingleObserver<T> {
    override fun onError(e: Throwable) {
        LogUtils.logThrowable(e)
        e.printStackTrace()
    }

}
