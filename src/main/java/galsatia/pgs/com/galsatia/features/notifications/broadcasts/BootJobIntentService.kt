/*
 * Background work that reads all itineraries in departure-date order. For each one it refreshes
 * its itinerary notifications and then resets its flight notifications through
 * NotificationScheduler. Dependencies are injected in onCreate before the base class starts. The
 * subscription is kept in a CompositeDisposable that is disposed in onDestroy.
 */
package galsatia.pgs.com.galsatia.features.notifications.broadcasts

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import dagger.android.AndroidInjection
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import javax.inject.Inject
import app.database.DatabaseManager
import app.notification.di.NotificationScheduler
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class BootJobIntentService : JobIntentService() {

    companion object {
        val tag: String = BootJobIntentService::class.java.simpleName

        fun enqueue(context: Context, work: Intent) {
            // JobIntentService needs a fixed job id for each service class; 10001 differs from the
            // 10003 used by NotificationJobIntentService.
            enqueueWork(context, BootJobIntentService::class.java, 10001, work)
        }
    }

    @Inject
    lateinit var notificationsHelper: NotificationScheduler

    @Inject
    lateinit var db: DatabaseManager

    private val disposables = CompositeDisposable()

    override fun onHandleWork(intent: Intent) {
        // flatMapObservable turns the single list into a stream of itineraries, so an empty list
        // emits nothing. Each itinerary gets both calls in order inside map.
        disposables.add(db.itineraryDao.getAllByDepartureDate().flatMapObservable { Observable.fromIterable(it) }
                .map { itinerary ->
                    notificationsHelper.updateItineraryNotifications(itinerary)
                    notificationsHelper.resetFlightNotifications(itinerary.id)
                }.subscribe(UnitConsumer, ErrorLogConsumer))
    }

    /**
     * Each mapped value is Unit, so success needs no handling.
     */
    object UnitConsumer : Consumer<Unit> {
        override fun accept(t: Unit?) {
        }
    }

    /**
     * Logs with this class's tag. An error ends the stream, so itineraries after the one that
     * fails are not visited.
     */
    object ErrorLogConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            LogUtils.logException(tag, t)
        }
    }

    override fun onCreate() {
        // Injecting before super.onCreate ensures the fields are set before any work is handled.
        AndroidInjection.inject(this)
        super.onCreate()
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }
}
