/*
 * Holds the RxJava I/O scheduler and the Android main-thread scheduler as instance fields for
 * callers.
 */
package app.util

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SchedulerProvider {
        val ioScheduler: Scheduler = Schedulers.io()
        val mainScheduler: Scheduler = AndroidSchedulers.mainThread()
}
