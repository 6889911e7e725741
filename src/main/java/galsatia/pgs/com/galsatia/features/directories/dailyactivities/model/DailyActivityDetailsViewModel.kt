/*
 * Backs a daily activity detail screen. loadItinerary zips the current itinerary with the
 * activity's details, and loadButtons, loadBackgroundImage and loadVideo fetch attachments and
 * file assets through the repository. Each runs on the IO scheduler and publishes on the main
 * scheduler into LiveData that the screen observes, with failures going to errors as a string
 * resource id paired with the throwable. The required order is setActivityId first, then
 * loadItinerary. loadButtons reads the details that loadItinerary stores, and downloadVideo reads
 * the itinerary id it records. Each load disposes its previous subscription before starting again,
 * and onCleared disposes all four.
 */
package galsatia.pgs.com.galsatia.features.directories.dailyactivities.model

import androidx.lifecycle.LiveData
import com.galsatia.apps.redmountain.R
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import io.reactivex.disposables.Disposable
import app.menu.buttons.BottomMenuItem
import app.menu.buttons.ButtonState
import app.inject.prefs.DownloadTaskManager
import app.inject.prefs.DownloadTaskManager.ProgressReceiver
import app.buttons.ActivityRepository
import app.inject.services.DownloadServiceStarter
import app.navigation.items.DailyActivityItem
import app.buttons.model.ButtonItem
import app.util.Event
import app.util.SchedulerProvider
import galsatia.pgs.com.galsatia.components.bottommenu.ButtonType
import galsatia.pgs.com.galsatia.components.database.dao.FileAssetDao
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.features.directories.dailyactivities.service.DailyActivitiesDownloadService
import galsatia.pgs.com.galsatia.model.Itinerary

class DailyActivityDetailsViewModel(
        private val schedulersProvider: SchedulerProvider,
        private val dailyActivitiesRepository: ActivityRepository,
        private val itineraryHolder: ItineraryHolder,
        private val serviceStarter: DownloadServiceStarter,
        private val localBroadcastManager: LocalBroadcastManager) : ViewModel() {

    /**
     * Null until loadItinerary succeeds or setItineraryId is called; downloadVideo does nothing
     * while it is null.
     */
    private var itineraryId: Long? = null
    /**
     * One disposable per load, so calling a load again cancels its own earlier request without
     * touching the others.
     */
    private var itineraryDisposable: Disposable? = null
    private var buttonsDisposable: Disposable? = null
    private var backgroundImageDisposable: Disposable? = null
    private var videoDisposable: Disposable? = null

    /**
     * -1 means not set: loadItinerary returns early on it, but loadBackgroundImage and loadVideo
     * do not check and query with it as is.
     */
    private var activityId: Long = -1

    private val activityDetails = MutableLiveData<DailyActivityItem>()
    private val buttonClicks = MutableLiveData<Event<Pair<String, ButtonItem>>>()
    private val title = MutableLiveData<String>()
    /**
     * Local video path (empty string when there is no asset) paired with the visible flag passed
     * to loadVideo.
     */
    private val videoState = MutableLiveData<Pair<String, Boolean>>()

    private val buttons = MutableLiveData<List<BottomMenuItem>>()
    private val errors = MutableLiveData<Event<Pair<Int, Throwable>>>()
    private val dataLoading = MutableLiveData<Event<Boolean>>()
    private val downloadVisibility = MutableLiveData<Event<Boolean>>()
    private val videoVisibility = MutableLiveData<Event<Boolean>>()

    fun setActivityId(value: Long) {
        activityId = value
    }

    /**
     * Reads hasImage from the loaded details, so it returns false until loadItinerary has
     * delivered them.
     */
    fun isActivityFlagged(): Boolean {
        return getActivityDetails().value?.hasImage ?: false
    }

    fun loadButtons() {
        // Does nothing when details are not yet loaded, so it only has an effect after
        // loadItinerary's success callback has run.
        activityDetails.value?.let { activity ->
            buttonsDisposable?.dispose()
            // Each fetched button becomes an attachment menu entry that starts in the Disabled
            // state; the whole list replaces buttons at once.
            buttonsDisposable = dailyActivitiesRepository.fetchButtonWithAssets(
                    activity.id,
                    "activity")
                    .map { buttonItems ->
                        buttonItems.map { buttonItem ->
                            BottomMenuItem.BottomMenuButton(
                                    type = ButtonType.ACTIVITY_ATTACHMENT,
                                    label = buttonItem.label,
                                    iconPath = buttonItem.iconPath,
                                    onClick = {
                                        // Prefer the downloaded file, otherwise fall back to the web page
                                        val localPath = buttonItem.localPath
                                        if (localPath != null) {
                                            // Example: a button with localPath set posts that path
                                            // even if it also has a webpage URL.
                                            postButtonEvent(localPath, buttonItem)
                                        } else {
                                            // With neither a local path nor a URL, the click event
                                            // still fires with an empty string.
                                            postButtonEvent(buttonItem.webpageUrl ?: "", buttonItem)
                                        }
                                    },
                                    state = ButtonState.Disabled
                            )
                        }
                    }
                    .subscribeOn(schedulersProvider.ioScheduler)
                    .observeOn(schedulersProvider.mainScheduler)
                    .subscribe(
                            { buttonItems ->
                                buttons.value = buttonItems
                            },
                            { error ->
                                errors.value = Event(R.string.error_general_loading to error)
                            }
                    )
        }
    }

    fun loadItinerary() {
        // Without an id there is nothing to zip, so neither itinerary id nor details change.
        if (activityId == -1L) return

        // Disposing first keeps a slow earlier result from arriving after, and overwriting, a
        // newer one.
        itineraryDisposable?.dispose()
        // Pairs the current itinerary with the details of the activity
        itineraryDisposable = io.reactivex.rxkotlin.Singles.zip(itineraryHolder.getCachedOrLoad(), dailyActivitiesRepository.observeActivityItems(activityId))
                .subscribeOn(schedulersProvider.ioScheduler)
                .observeOn(schedulersProvider.mainScheduler)
                .subscribe(
                        { (itinerary, activity) ->
                            setItineraryId(itinerary.id)

                            // zip emits only when both sources succeed; if either fails, the error
                            // handler runs and neither the itinerary id nor the details are
                            // stored.
                            activityDetails.value = activity
                        },
                        { error ->
                            errors.value = Event(R.string.error_general_loading to error)
                        }
                )
    }

    fun loadBackgroundImage() {
        backgroundImageDisposable?.dispose()
        // fetchFileAsset is a Long extension reachable only inside the repository's scope, hence
        // run; the background image's local path, or null when the asset has no value, goes into
        // title.
        backgroundImageDisposable = dailyActivitiesRepository
                .run { activityId.fetchFileAsset(
                        FileAssetDao.FileAssetType.ACTIVITY,
                        "BACKGROUND_IMAGE") }
                .subscribeOn(schedulersProvider.ioScheduler)
                .observeOn(schedulersProvider.mainScheduler)
                .subscribe(
                        { fileAsset ->
                            title.value = fileAsset.value?.localPath
                        },
                        { error ->
                            errors.value = Event(R.string.error_general_loading to error)
                        }
                )
    }

    /**
     * visible defaults to false and travels with the path in videoState so the observer decides
     * whether to show the player.
     */
    fun loadVideo(visible: Boolean = false) {
        videoDisposable?.dispose()
        videoDisposable = dailyActivitiesRepository.run { activityId.fetchFileAsset(FileAssetDao.FileAssetType.ACTIVITY, "VIDEO") }.subscribeOn(schedulersProvider.ioScheduler)
                .observeOn(schedulersProvider.mainScheduler)
                .subscribe(
                        { fileAsset ->
                            videoState.value = fileAsset.value?.localPath.orEmpty() to visible
                        },
                        { error ->
                            errors.value = Event(R.string.error_general_loading to error)
                        }
                )
    }

    /**
     * Separate from videoState: this posts only a visibility change, wrapped in Event, without
     * reloading the path.
     */
    fun postVideoVisibility(visible: Boolean) {
        videoVisibility.value = Event(visible)
    }

    private fun postButtonEvent(url: String, buttonItem: ButtonItem) {
        buttonClicks.value = Event(url to buttonItem)
    }

    /**
     * The same receiver instance must later be passed to unregisterProgressReceiver; the filter
     * comes from DownloadTaskManager.
     */
    fun registerProgressReceiver(progressChangeReceiver: ProgressReceiver) {
        localBroadcastManager.registerReceiver(progressChangeReceiver, DownloadTaskManager.getFilter())
    }

    /**
     * label is a lambda run against an Itinerary that defaults to returning null; all four
     * arguments go to sendNotification unchanged.
     */
    fun sendAnalyticsEvent(
            cardType: Int,
            cardEvent: Int,
            label: (Itinerary.() -> String?) = { null },
            id: Long? = null
    ) {
        dailyActivitiesRepository.sendNotification(cardType, cardEvent, label, id)
    }

    fun postDataLoading(loading: Boolean) {
        dataLoading.value = Event(loading)
    }

    /**
     * Also called from loadItinerary's success path with the loaded itinerary's id.
     */
    fun setItineraryId(id: Long?) {
        itineraryId = id
    }

    fun postDownloadVisibility(visible: Boolean) {
        downloadVisibility.value = Event(visible)
    }

    fun unregisterProgressReceiver(progressChangeReceiver: ProgressReceiver) {
        localBroadcastManager.unregisterReceiver(progressChangeReceiver)
    }

    /**
     * Disposes every in-flight load before the ViewModel goes away so no callback writes to
     * LiveData afterwards.
     */
    override fun onCleared() {
        itineraryDisposable?.dispose()
        buttonsDisposable?.dispose()
        backgroundImageDisposable?.dispose()
        videoDisposable?.dispose()
        super.onCleared()
    }

    fun downloadVideo() {
        // Starts the download service for the current itinerary, passing the set activity id as a
        // string paired with the key, and true as the last argument.
        itineraryId?.let {
            serviceStarter.startItineraryService(
                    DailyActivitiesDownloadService::class.java,
                    it,
                    "DOWNLOADD_SINGLE_VIDEO" to getActivityId().toString(),
                    true
            )
        }
    }

    fun getActivityDetails(): LiveData<DailyActivityItem> = activityDetails

    fun getErrors(): LiveData<Event<Pair<Int, Throwable>>> = errors

    fun getDataLoading(): LiveData<Event<Boolean>> = dataLoading

    fun getTitle(): LiveData<String> = title
    /**
     * Unlike getActivityId, this reads the id of the loaded details and is -1 until they arrive.
     */
    fun getCurrentActivityId(): Long = activityDetails.value?.id ?: -1

    fun getActivityId(): Long = activityId

    fun getItineraryId(): Long? = itineraryId

    fun getDownloadVisibility(): LiveData<Event<Boolean>> = downloadVisibility

    fun getVideoVisibility(): LiveData<Event<Boolean>> = videoVisibility

    fun getButtons(): LiveData<List<BottomMenuItem>> = buttons

    fun getButtonClicks(): LiveData<Event<Pair<String, ButtonItem>>> = buttonClicks

    /**
     * Empty string when details are not loaded or their title is null.
     */
    fun getActivityName(): String = activityDetails.value?.title ?: ""

    fun getVideoState(): LiveData<Pair<String, Boolean>> = videoState
}
