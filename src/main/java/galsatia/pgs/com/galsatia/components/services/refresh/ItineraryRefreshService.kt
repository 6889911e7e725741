/*
 * Background IntentService that re-fetches itineraries and inspirations, chosen by extras on the
 * incoming intent, and reports outcomes on the EventBus. onHandleIntent takes one path: a single
 * itinerary by reference number, a single inspiration, or an itinerary plus nesting relatives
 * selected by age. Each refreshed itinerary goes through handleRefreshedItinerary, which may start
 * an offline-map download, posts a success event and chains a refresh of its linked inspiration;
 * failures post an unsuccessful ItineraryRefreshEvent. Subscriptions live in one
 * CompositeDisposable created in onCreate and disposed in onDestroy, which also starts a global
 * offline-maps update and removes any foreground notification.
 */
package galsatia.pgs.com.galsatia.components.services.refresh

import android.app.IntentService
import android.app.NotificationManager
import android.content.Intent
import android.os.IBinder
import app.cache.itinerary.PreferencesStore
import app.database.DatabaseManager
import app.inject.services.DownloadServiceStarter
import app.inspiration.event.InspirationUpdateEvent
import app.inspiration.event.ItineraryRefreshEvent
import app.inject.prefs.DownloadTaskManager
import app.notification.di.NotificationHelper
import app.notification.di.NotificationScheduler
import app.optional.Optional
import app.itinerary.sync.InspirationObservables
import app.rx2.ErrorLoggingObserver
import app.util.Clock
import app.ui.viewutils.CarouselRepository
import app.ui.dialog.DialogHelper
import app.util.shouldRefresh
import dagger.android.AndroidInjection
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Observables
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiException
import galsatia.pgs.com.galsatia.components.services.ReferenceHistoryService
import galsatia.pgs.com.galsatia.components.services.downloaders.InspirationWorker
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.inspirations.Inspiration
import galsatia.pgs.com.galsatia.rx.observables.ItineraryObservables
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class ItineraryRefreshService : IntentService(ItineraryRefreshService::class.java.simpleName) {

    /**
     * Set from the intent in onHandleIntent; it decides whether a foreground notification is
     * shown, is passed to every getItinerary call, and tells onDestroy whether to leave foreground
     * state.
     */
    private var isForeground: Boolean = false

    @Inject
    internal lateinit var notificationManager: NotificationManager
    @Inject
    internal lateinit var systemNotificationHelper: NotificationHelper
    @Inject
    internal lateinit var downloadNotificationHelper: NotificationScheduler
    @Inject
    internal lateinit var inspirationObservables: InspirationObservables
    @Inject
    internal lateinit var itineraryObservables: ItineraryObservables
    @Inject
    internal lateinit var db: DatabaseManager
    @Inject
    internal lateinit var galsatiaDatabase: GalsatiaDatabase
    @Inject
    internal lateinit var firebaseManager: FirebaseManager
    @Inject
    internal lateinit var downloadTaskManager: DownloadTaskManager
    @Inject
    internal lateinit var serviceStarter: DownloadServiceStarter
    @Inject
    internal lateinit var lastLoggedHolder: PreferencesStore
    @Inject
    internal lateinit var referenceHistoryService: ReferenceHistoryService
    @Inject
    internal lateinit var nestingUtils: CarouselRepository
    @Inject
    internal lateinit var timeProvider: Clock

    /**
     * Holds every subscription this service makes so onDestroy can dispose them; it is created in
     * onCreate, so nothing may use it before then.
     */
    private lateinit var compositeDisposable: CompositeDisposable

    init {
        // With redelivery off, an intent whose processing is cut short by the process being killed
        // is not delivered again, so that refresh is simply lost.
        setIntentRedelivery(false)
    }

    override fun onCreate() {
        // Injection runs before super.onCreate so all lateinit fields are set before any other
        // lifecycle work touches them.
        AndroidInjection.inject(this)
        super.onCreate()
        compositeDisposable = CompositeDisposable()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any subscription still pending when the service stops is cancelled here, and its
        // callbacks, including event posts, do not run.
        compositeDisposable.dispose()
        // Every stop of the service triggers a global offline-maps update, whichever refresh path
        // ran.
        serviceStarter.startGlobalOfflineMapsUpdate()

        DialogHelper.getOrCreate().hideRefreshDialog()

        // Foreground state is undone only if onHandleIntent entered it; 99200 is the same id
        // passed to startForeground.
        if (isForeground) {
            stopForeground(true)
            notificationManager.cancel(99200)
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        if (intent == null) {
            return
        }

        // A missing extra keeps the current value, so an earlier intent's setting carries over on
        // this instance.
        isForeground = intent.getBooleanExtra("FOREGROUND_KEY", isForeground)

        if (isForeground) {
            startForegroundNotification()
        }

        LogUtils.logInfoForClass(ItineraryRefreshService::class.java, "Started itinerary refresh service")

        // Extras are checked in a fixed order (itinerary reference, inspiration reference, nesting
        // refresh) and only the first non-empty one is acted on.
        val itineraryRefNumber = intent.getStringExtra("ITINERARY_REF_NUMBER_KEY")

        if (!itineraryRefNumber.isNullOrEmpty()) {
            // The passcode may be null, in which case refreshItinerary skips the reference-code
            // rewrite.
            refreshItinerary(itineraryRefNumber, intent.getStringExtra("ITINERARY_NEW_PASSCODE_KEY"))
            return
        }

        val inspirationRefNumber = intent.getStringExtra("INSPIRATION_REF_NUMBER_KEY")

        if (!inspirationRefNumber.isNullOrEmpty()) {
            // Inspiration refreshes started from an intent default to forced and always go the
            // download-enqueue route rather than posting an update event.
            refreshInspiration(inspirationRefNumber, intent.getBooleanExtra("FORCE_REFRESH_KEY", true), true)
            return
        }

        val refreshItineraryWithNestings = intent.getStringExtra("REFRESH_ITINERARY_WITH_NESTINGS_KEY")

        if (!refreshItineraryWithNestings.isNullOrEmpty()) {
            // The extra's value is itself the reference number; force defaults to true and
            // parent-only to false.
            refreshItineraryWithNestings(refreshItineraryWithNestings,
                    intent.getBooleanExtra("FORCE_REFRESH_KEY", true),
                    intent.getBooleanExtra("REFRESH_ITINERARY_WITH_PARENT_ONLY_KEY", false))
        }
    }

    /**
     * Fetches one inspiration and reports the outcome; the subscription is registered with
     * compositeDisposable so it ends with the service.
     */
    fun refreshInspiration(refCode: String, forceRefresh: Boolean, ensureDownloads: Boolean) {
        LogUtils.logInfoForClass(ItineraryRefreshService::class.java, "updating Inspiration: $refCode")

        inspirationObservables.getInspiration(refCode, forceRefresh)
            .subscribe(object : ErrorLoggingObserver<Optional<Inspiration?>>() {
                override fun onNext(inspirationOptional: Optional<Inspiration?>) {
                    // An empty Optional counts as an unsuccessful update rather than an error.
                    val isSuccess = inspirationOptional.value != null

                    val event = InspirationUpdateEvent(refCode, isSuccess, true)

                    // With ensureDownloads, a found inspiration enqueues InspirationWorker by its
                    // id and no event is posted; if the value or its id is null, the return leaves
                    // onNext with nothing done. Otherwise the event is posted with the success
                    // flag computed above.
                    if (ensureDownloads) {
                        InspirationWorker.enqueueInspirationWork(applicationContext,
                            inspirationOptional.value?.id?.toLong() ?: return
                        )
                    } else {
                        EventBus.getDefault().post(event)
                    }
                }

                override fun onError(e: Throwable) {
                    // The base observer's handling still runs before the failure event is posted.
                    super.onError(e)

                    val event = InspirationUpdateEvent(refCode, false, false)
                    EventBus.getDefault().post(event)
                }

                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }
            })
    }

    /**
     * Fetches one itinerary and, when a new passcode is given, rewrites its stored reference data
     * before the shared success handling.
     */
    fun refreshItinerary(refNumber: String, newPasscode: String?) {
        LogUtils.logInfoForClass(ItineraryRefreshService::class.java, "updating Itinerary: $refNumber")

        itineraryObservables.getItinerary(refNumber, isForeground, newPasscode)
            .flatMap { itinerary ->
                if (newPasscode != null) {
                    // For example, prefix ABC and passcode 1234 give ABC-1234, which replaces
                    // refNumber in the reference history.
                    val updatedReferenceCode = "${itinerary.refNumberPrefix}-$newPasscode"

                    // zip emits only once all three sources have emitted, so the itinerary goes on
                    // only after the user-data flag is cleared, the history row is updated and the
                    // last reference is read; an error in any of them sends the chain to onError.
                    Observables.zip(
                        galsatiaDatabase.userDataDao.setUserDataFlag(itinerary.id, false).toObservable(),
                        db.referenceHistoryDao.updateReferenceCodeRx(refNumber, updatedReferenceCode).toObservable(),
                        referenceHistoryService.lastReference().toObservable()
                    ) { _, _, referenceHistory ->
                        lastLoggedHolder.saveLastLogged(updatedReferenceCode, referenceHistory.isInspiration)
                        itinerary
                    }
                } else {
                    Observable.just(itinerary)
                }
            }.subscribe(object : ErrorLoggingObserver<Itinerary>() {
                override fun onNext(itinerary: Itinerary) {
                    // Always handled as forced, so a linked inspiration is refreshed with force
                    // on.
                    handleRefreshedItinerary(itinerary, forceRefresh = true)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)

                    // No itinerary id is known on this path, so the error event carries null for
                    // it.
                    postErrorEvent(e, refNumber)
                }

                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }
            })
    }

    /**
     * Loads the itinerary locally by reference number, builds the list of itineraries due for
     * refresh, fetches each and routes it to the success or error handling. Returns what
     * CompositeDisposable.add returns: false if the container is already disposed, in which case
     * the subscription is disposed too.
     */
    fun refreshItineraryWithNestings(refNumber: String, forceRefresh: Boolean, onlyParent: Boolean): Boolean {
        val subscription = db.itineraryDao.getByReferenceNumber(refNumber)
            .toObservable()
            .flatMap { itinerary ->
                val now = timeProvider.now()
                // 24 hours in milliseconds (86,400,000) is the threshold passed to shouldRefresh
                // for the requested itinerary; relatives below use 7 days (604,800,000).
                val forceDownloadTimestamp = 24 * 3_600_000
                val collectedItineraries = mutableListOf<Itinerary>()

                val forceRefreshItinerary = itinerary.shouldRefresh(forceRefresh, forceDownloadTimestamp, now)

                if (forceRefreshItinerary) {
                    collectedItineraries.add(itinerary)
                }

                // Parent-only adds the parent without an age check; with a current nesting
                // configuration the parent and its other children are added when due; otherwise
                // the itinerary's own children that are due are added.
                if (onlyParent) {
                    val parentItinerary = nestingUtils.findParentItinerary(itinerary.id)
                    if (parentItinerary != null) {
                        collectedItineraries.add(parentItinerary)
                    }
                } else if (itinerary.hasCurrentNestingConfiguration()) {
                    val parentItinerary = nestingUtils.findParentItinerary(itinerary.id)
                    if (parentItinerary != null) {
                        // Filtering by id keeps the requested itinerary out of the relatives list,
                        // since it was already judged against the 24-hour threshold.
                        val list = listOf(parentItinerary) + nestingUtils.loadItinerariesLimited(parentItinerary.id).filter { it.id != itinerary.id }

                        collectedItineraries.addAll(list.filter { it.shouldRefresh(forceRefresh, 24 * 7 * 3600000, now) })
                    }
                } else {
                    collectedItineraries.addAll(
                            nestingUtils.loadItinerariesLimited(itinerary.id).filter {
                                it.shouldRefresh(forceRefresh,
                                    24 * 7 * 3600000, now)
                            }
                    )
                }

                // An empty list emits nothing, so no fetch runs and toList yields an empty list.
                Observable.fromIterable(collectedItineraries)
            }.flatMap { itinerary ->
                itineraryObservables.getItinerary(itinerary.refNumber, isForeground)
                    .doOnNext {
                        handleRefreshedItinerary(itinerary, forceRefresh)

                    }
                    .doOnError {
                        // A failed fetch posts its own error event with the itinerary id and is
                        // then replaced by the local copy, so one failure does not end the stream
                        // for the remaining itineraries.
                        postErrorEvent(it, itinerary.refNumber, itinerary.id)
                    }
                    .onErrorResumeNext(FallbackItinerary(itinerary))
            }.toList().subscribe(
                NoOpListConsumer,
                ErrorLogConsumer
            )
        // Only the outer subscription is registered; disposing it also cancels the inner fetches.
        return compositeDisposable.add(subscription)
    }


    /**
     * Shared success handling: start an offline map download if needed, post a successful
     * ItineraryRefreshEvent, then refresh any linked inspiration without enqueuing downloads, so
     * that refresh posts an InspirationUpdateEvent instead.
     */
    private fun handleRefreshedItinerary(itinerary: Itinerary, forceRefresh: Boolean) {
        ensureMapOfflineDownload(itinerary)

        val event = ItineraryRefreshEvent(itinerary.refNumber, itinerary.id, true)

        EventBus.getDefault().post(event)
        itinerary.mInspiration?.let {
            refreshInspiration(it.referenceCode, forceRefresh, false)
        }
    }

    private fun ensureMapOfflineDownload(itinerary: Itinerary) {
        // A download starts only when a mapOffline task exists for this itinerary, has never
        // completed and is not running; with no task nothing happens.
        val mapTask = downloadTaskManager.getTask(itinerary.id, "mapOffline")
        if (mapTask != null) {
            if (!mapTask.isDownloadCompletedAtLeastOnce && !mapTask.isInProgress) {
                serviceStarter.startOfflineMapsDownload(itinerary.id, itinerary.refNumberPrefix)
            }
        }
    }

    private fun postErrorEvent(e: Throwable, refNumber: String, itineraryId: Long? = null) {
        // API failures carry their status code into the event; any other throwable posts the same
        // unsuccessful event without one.
        val successfulRefreshEvent = if (e is GalsatiaApiException) {
            ItineraryRefreshEvent(refNumber, itineraryId, false, e.statusCode)
        } else {
            ItineraryRefreshEvent(refNumber, itineraryId, false)
        }

        EventBus.getDefault().post(successfulRefreshEvent)
    }

    private fun startForegroundNotification() {
        val notification = systemNotificationHelper.buildDataRefreshNotification()

        // Id 99200 is the one onDestroy cancels; this runs before any refresh work so the service
        // is already in the foreground while it fetches.
        startForeground(99200, notification)
    }

    /**
     * The service is only started, never bound, so binding is refused by returning null.
     */
    override fun onBind(intent: Intent?): IBinder? = null
}
