/*
 * Collects the data the app's screens need about the current itinerary and its saved records, and
 * runs the actions those screens trigger. Most reads start from the itinerary held by
 * ItineraryHolder, then query the database and join the results into screen models with Rx zip
 * operators. Network calls, background download services, analytics, notification scheduling and
 * preferences are delegated to the injected collaborators. Work wrapped in fromCallable and
 * database queries inside flatMap or map run only when the returned stream is subscribed. The
 * exceptions are the plain functions, which act at once on the calling thread.
 */
package galsatia.pgs.com.galsatia.components.repository.main

import android.content.BroadcastReceiver
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.rxkotlin.Singles
import app.database.DatabaseManager
import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import app.buttons.LookupResult
import app.inject.repository.ItineraryData
import app.itinerary.state.AutoOpeningData
import app.itinerary.state.WeatherState
import galsatia.pgs.com.galsatia.components.network.model.FormRequest
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiException
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiRequest
import app.inject.services.DownloadServiceStarter
import app.inject.prefs.DownloadTaskManager
import galsatia.pgs.com.galsatia.components.taskmanager.model.DownloadTask
import app.db.entity.Notification
import app.notification.di.NotificationScheduler
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager
import app.settings.SettingsData
import galsatia.pgs.com.galsatia.features.settings.prefs.DefaultSharedPreferencesManager
import galsatia.pgs.com.galsatia.features.settings.prefs.SettingsPrefManager
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.NotificationType
import galsatia.pgs.com.galsatia.model.assets.Document
import galsatia.pgs.com.galsatia.model.inspirations.Inspiration
import app.optional.Optional
import app.optional.RxOptionals
import app.itinerary.sync.ClientSyncService
import galsatia.pgs.com.galsatia.rx.observables.ItineraryObservables
import app.itinerary.sync.WeatherRepository
import app.util.Clock
import app.storage.files.OfflineMapPaths
import app.ui.viewutils.CarouselRepository
import app.util.shouldRefresh

/**
 * The class holds no mutable state of its own. The current itinerary is always read through
 * itineraryHolder, so its cache decides which itinerary every method works on.
 */
class MainRepository(
    private val localBroadcastManager: LocalBroadcastManager,
    private val itineraryHolder: ItineraryHolder,
    private val api: GalsatiaApiRequest,
    private val db: DatabaseManager,
    private val galsatiaDatabase: GalsatiaDatabase,
    private val weatherObservables: WeatherRepository,
    private val clientObservables: ClientSyncService,
    private val itineraryObservables: ItineraryObservables,
    private val internalFileUtils: OfflineMapPaths,
    private val settingsPrefManager: SettingsPrefManager,
    private val downloadTaskManager: DownloadTaskManager,
    private val firebaseManager: FirebaseManager,
    private val serviceStarter: DownloadServiceStarter,
    private val nestingUtils: CarouselRepository,
    private val timeProvider: Clock,
    private val notificationsHelper: NotificationScheduler,
    private val sharedPreferencesManager: DefaultSharedPreferencesManager
) {

    /**
     * The three lookups run only after the itinerary has loaded. Their results are joined into one
     * AutoOpeningData, with the optional notification and user data unwrapped through value.
     */
    fun getItineraryDetails(): Single<AutoOpeningData> {
        return getItinerary()
            .flatMap { itinerary ->
                val unitPreferences = db.itineraryDao.getReferenceCodeAsync(itinerary.id)
                val autoopening =
                    galsatiaDatabase.notificationDao.findOptionalByType(itinerary.id, NotificationType.AUTOOPENING)


                val dayData = galsatiaDatabase.userDataDao.getOptionalByItinerary(itinerary.id)
                Singles.zip(unitPreferences, autoopening, dayData) { l, i, dd -> AutoOpeningData(itinerary, l, i.value, dd.value) }
            }
    }

    /**
     * The six sources are zipped, so the screen model is emitted only once all of them succeed,
     * and any single error fails the whole result. The nested list is reduced to a Boolean, so
     * only its emptiness reaches ItineraryData.
     */
    fun getItineraryScreenData(): Single<ItineraryData> {
        return itineraryHolder.getCachedOrLoad()
            .flatMap { itinerary ->

                val userData = galsatiaDatabase.userDataDao
                    .getOptionalDataByItinerary(itinerary.id)

                val shouldInitializeAdapter = Single
                    .fromCallable { galsatiaDatabase.nestedItineraryDao.getNested(itinerary.id) }

                val nesting = Single.fromCallable {
                    RxOptionals.wrap(galsatiaDatabase.nestedItineraryDao.findNested(itinerary.id))
                }

                val parentItinerary = Single.fromCallable {
                    RxOptionals.wrap(nestingUtils.findParentItinerary(itinerary.id))
                }

                // Inside run, itineraryId and locationId are read from the nested record that is
                // the receiver. When findNested returns null, orEmpty yields an empty list rather
                // than null.
                val dailyCards = Single
                    .fromCallable {
                        galsatiaDatabase.nestedItineraryDao.findNested(itinerary.id)
                            ?.run {
                                db.dailyDao.getByItineraryAndLocation(
                                    itineraryId,
                                    locationId
                                )
                            }.orEmpty()
                    }

                Single
                    .zip(
                        userData,
                        shouldInitializeAdapter,
                        nesting,
                        parentItinerary,
                        dailyCards,
                        hasGpsNotifications(itinerary.id)
                    ) { userData, nested, nesting, parent, dailies, hasAnyGpsNotifications ->
                        ItineraryData(
                            itinerary, userData.value, nested.isNotEmpty(),
                            nesting.value, parent.value, dailies, hasAnyGpsNotifications
                        )
                    }
            }
    }

    /**
     * This reads synchronously from the database on the caller's thread. For a nested itinerary
     * the parent's downloadVideos flag decides the result. A missing parent or a null flag counts
     * as true. For example, a nested itinerary whose parent has the flag false returns false, and
     * one with no parent found returns true.
     */
    fun isItineraryActive(itineraryId: Long): Boolean {
        val itinerary = db.itineraryDao.queryForId(itineraryId)



        return if (itinerary.hasCurrentNestingConfiguration()) {
            val parent = nestingUtils.findParentItinerary(itinerary.id)
            parent?.downloadVideos ?: true
        } else {
            itinerary.downloadVideos ?: true
        }
    }

    fun hasBackgroundLocationPermission(): Single<Boolean> {
        // The preference is read when the Single is subscribed, not when this method is called.
        return Single.fromCallable { sharedPreferencesManager.hasAskedForBackgroundLocation() }
    }

    /**
     * Each document is emitted separately, so entries with a null asset can be dropped. Each
     * remaining asset is refreshed from the database and set back on its document before the list
     * is rebuilt. An empty query gives an empty list.
     */
    fun getDocuments(itineraryId: Long, category: String): Single<List<Document>> {
        return db.documentDao.getDocumentsSingle(itineraryId, category)
            .toObservable()
            .flatMap { documents -> Observable.fromIterable(documents) }

            .filter { document -> document.asset != null }
            .doOnNext { document ->
                val asset = document.asset
                db.assetDao.refresh(asset)
                document.asset = asset!!
            }
            .toList()
    }

    /**
     * When the holder has no itinerary, the result is an empty Optional rather than an error.
     * Callers must check value.
     */
    fun getOptionalItineraryData(): Single<Optional<ItineraryData?>> {
        return itineraryHolder
            .getItineraryResult()
            .flatMap { itineraryO ->

                val itinerary = itineraryO.value

                if (itinerary != null) {

                    galsatiaDatabase.userDataDao
                        .getOptionalDataByItinerary(itinerary.id)
                        .map { userData -> RxOptionals.wrap(ItineraryData(itinerary, userData.value)) }
                } else {
                    Single.just(
                        Optional(null)
                    )
                }
            }
    }

    /**
     * The itinerary data may be null here, and it is passed into SettingsData as is.
     */
    fun getAppSettingsState(): Single<SettingsData> {
        return settingsPrefManager.areNotificationsEnabledSingle()
            .zipWith(getOptionalItineraryData()) { areNotificationsEnabled, itineraryData ->
                SettingsData(itineraryData.value, areNotificationsEnabled!!)
            }
    }

    /**
     * The Boolean is true when at least one daily record exists for the itinerary. The query runs
     * inside map, on the thread that emits the itinerary.
     */
    fun getItineraryWithCount(): Single<Pair<Boolean, Itinerary>> {
        return getItinerary()
            .map { itinerary -> Pair(db.dailyDao.getAllByItineraryId(itinerary.id).any(), itinerary) }
    }

    /**
     * The itinerary's own id is checked together with the ids of its nested itineraries. For id 5
     * with nested itineraries 7 and 9, the query covers [7, 9, 5] and is true if any of them has a
     * GPS notification.
     */
    fun hasGpsNotifications(id: Long): Single<Boolean> {
        return Single.fromCallable {
            val nestedItineraryIds = galsatiaDatabase.nestedItineraryDao
                .getNested(id)
                .map { it.nestedItineraryId }
            galsatiaDatabase.notificationDao.hasNotificationsOfType(
                nestedItineraryIds + id,
                NotificationType.GPS
            )
        }
    }

    fun getInspirations(): Single<Optional<Inspiration>> {
        return itineraryHolder.getCachedOrLoad()
            .flatMap { itinerary -> db.itineraryDao.getInspirationOptional(itinerary.id) }
    }

    /**
     * 432000000 ms is five days. The forecast path is taken when weatherUpdateDate is 0, or when
     * it lies less than five days before now. For example, an update two days ago loads forecasts,
     * while an update six days ago yields NoLocation.
     */
    fun getWeatherResult(): Single<WeatherState> {
        return getItinerary()
            .flatMap { itinerary ->
                // weather data older than five days needs a refresh
                if (itinerary.weatherUpdateDate == 0L ||
                    itinerary.weatherUpdateDate + 432000000L > org.joda.time.DateTimeUtils.currentTimeMillis()
                ) {
                    val locations = db.locationDao
                        .findShownInWeatherByItinerary(itinerary.id)
                    weatherObservables
                        .getForecastViews(locations)
                        .map { forecasts ->
                            if (locations.size == 1) {
                                WeatherState.OneLocation(forecasts[0])
                            } else {
                                WeatherState.ManyLocations(forecasts, itinerary.temperatureScale)
                            }
                        }

                } else {
                    Single.just(WeatherState.NoLocation)
                }
            }
    }

    fun getInternalFilePath(locationId: Int): String {
        // The numeric id is turned into its decimal string to key the icon path.
        return internalFileUtils.getIconPath(locationId.toString())
    }

    fun getDownloadTask(taskId: Long): DownloadTask? {
        return downloadTaskManager.getTask(taskId, "brief")
    }

    fun requestPasscode(formRequest: FormRequest): Completable {
        return api.requestPasscode(formRequest)
    }

    fun getItinerary(): Single<Itinerary> {
        return itineraryHolder.getCachedOrLoad()
    }

    /**
     * The label is built from the itinerary that FirebaseManager supplies as the lambda receiver.
     * When that receiver is null, label is not called and null is passed on. By default the label
     * is always null.
     */
    fun sendAnalyticsEvent(
        eventId: Int,
        action: Int, label: (Itinerary) -> String? = { null },
    ) {
        firebaseManager.sendAnalyticsEvent(eventId, action, { this?.let(label) })
    }

    fun sendAnalyticsEventWithText(
        eventId: Int,
        action: Int,
        label: String?,
    ) {
        firebaseManager.sendSimpleAnalyticsEvent(eventId, action, label)
    }

    /**
     * The message with the notification's id is marked read only after the save completes. If the
     * save fails, the message stays unread.
     */
    fun saveNotification(notification: Notification): Completable {
        return galsatiaDatabase.notificationDao.saveNotification(notification)
            .andThen(galsatiaDatabase.messageDao.markMessageRead(notification.id))
    }

    /**
     * Notifications are reduced to their distinct non-null itineraries, so each itinerary's GPS
     * notifications are cancelled once, however many notifications it has.
     */
    fun disableGpsNotifications(): Completable {
        return Completable
            .fromCallable { galsatiaDatabase.notificationDao.getAllByType(NotificationType.GPS).mapNotNull { it.itinerary }.distinct().forEach(notificationsHelper::cancelGpsNotifications) }
    }

    fun syncData(): Completable = Completable.fromCallable(notificationsHelper::registerGpsNotifications)

    /**
     * The holder is refreshed only after the rename completes, so its cached itinerary picks up
     * the new name.
     */
    fun updateItineraryName(itineraryId: Long, name: String): Completable {
        return db.itineraryDao.renameClient(itineraryId, name)
            .andThen(itineraryHolder.refreshAsync())
    }

    /**
     * The reference sent to the API joins the cached itinerary's prefix and the passcode. For
     * example, prefix "AB" with passcode "1234" gives "AB-1234".
     */
    fun verifyPasscode(passcode: String): Observable<Pair<LookupResult, Boolean>> {
        return itineraryHolder.getCachedOrLoad()
            .toObservable()
            .flatMap { itinerary ->
                val refNumber = "${itinerary.refNumberPrefix}-$passcode"

                api.getItinerary(refNumber).flatMap { itineraryJson ->
                    if (itineraryJson.isSuccessful && itineraryJson.body() != null) {

                        // A different id in the response means the passcode belongs to another
                        // itinerary, so the local records are rebuilt from the response. The same
                        // id only starts a background refresh carrying the new passcode and emits
                        // the current itinerary at once.
                        if (itinerary.id != itineraryJson.body()?.id) {

                            itineraryObservables
                                .refreshItineraryRecords(itineraryJson.body()!!, itinerary)
                        } else {

                            serviceStarter.startItineraryRefresh(
                                actionAndRefNumber = "ITINERARY_REF_NUMBER_KEY" to itinerary.refNumber,
                                intentExtra = "ITINERARY_NEW_PASSCODE_KEY" to passcode
                            )

                            Observable.just(
                                LookupResult.ItineraryLookupResult(itinerary, false) to false
                            )
                        }
                    } else {
                        // Thrown inside flatMap, this arrives at subscribers as an onError
                        // carrying the response's message and HTTP code.
                        throw GalsatiaApiException(itineraryJson.message(), itineraryJson.code())
                    }
                }
            }
    }

    fun setNotificationsEnabled(enabled: Boolean) {
        settingsPrefManager.setNotificationsEnabled(enabled)
    }

    /**
     * Each emission first starts a refresh by reference number. It then returns shouldRefresh for
     * the new setting, with a one-day window measured from the Clock's current time.
     */
    fun setItineraryNotificationsEnabled(enabled: Boolean): Single<Boolean> {
        return itineraryHolder.getCachedOrLoad().map { itinerary ->
            serviceStarter.startItineraryRefreshByRef(
                itinerary.refNumber,
                enabled
            )

            // 86400000 ms is one day
            itinerary.shouldRefresh(
                enabled,
                86400000,
                timeProvider.now()
            )
        }
    }

    fun clearPreferences() {
        // Only the background-location prompt is marked as asked; no other preference is changed.
        sharedPreferencesManager.markBackgroundLocationAsked()
    }

    /**
     * Each receiver is registered with the filter it is paired with. unregisterReceivers must be
     * given the same receiver instances.
     */
    fun registerReceivers(vararg receivers: Pair<BroadcastReceiver, IntentFilter>) {
        receivers.forEach { localBroadcastManager.registerReceiver(it.first, it.second) }
    }

    fun unregisterReceivers(vararg receivers: BroadcastReceiver) {
        receivers.forEach(localBroadcastManager::unregisterReceiver)
    }

    fun addClient(clientName: String, name: String, refNumber: String, itineraryId: Long): Completable {
        // The call is passed straight to ClientSyncService.renameClient, with the arguments in the
        // same order.
        return clientObservables.renameClient(clientName, name, refNumber, itineraryId)
    }
}
