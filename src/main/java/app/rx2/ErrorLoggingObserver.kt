/*
 * Base Observer that logs and prints errors and does nothing on subscription or completion, so
 * subclasses only need to implement onNext.
 */
package app.rx2

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

abstract class ErrorLoggingObserver<T> : Observer<T> {
    override fun onError(e: Throwable) {
        LogUtils.logThrowable(e)
        e.printStackTrace()
    }

    override fun onComplete() {
    }

    override fun onSubscribe(d: Disposable) {
    }

}
