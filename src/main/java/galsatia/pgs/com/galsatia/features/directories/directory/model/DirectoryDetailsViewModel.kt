/*
 * Holds the state of one directory's detail screen and publishes it to the UI through LiveData.
 * Setting directoryId and calling loadItinerary, directly or through changeDirectory or
 * openParentDirectory, loads the itinerary and the directory item together. loadButtons works from
 * that loaded item, while loadBackgroundImage and loadVideo read directoryId itself. Every loader
 * subscribes on the io scheduler and delivers on the main scheduler. Each loader keeps its own
 * Disposable and disposes the previous one before resubscribing, so only the latest request of
 * each kind delivers; onCleared disposes all four. downloadVideo depends on the itineraryId stored
 * by a successful loadItinerary.
 */
package galsatia.pgs.com.galsatia.features.directories.directory.model

import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.galsatia.apps.redmountain.R

import io.reactivex.rxkotlin.Singles
import io.reactivex.disposables.Disposable

import app.inject.prefs.DownloadTaskManager
import app.inject.prefs.DownloadTaskManager.ProgressReceiver
import app.menu.buttons.BottomMenuItem
import app.menu.buttons.ButtonState
import app.buttons.DirectoryRepository
import app.inject.services.DownloadServiceStarter
import app.buttons.model.ButtonItem
import app.navigation.items.DirectoryItem
import app.util.Event
import app.util.SchedulerProvider

import galsatia.pgs.com.galsatia.components.bottommenu.ButtonType
import galsatia.pgs.com.galsatia.components.database.dao.FileAssetDao
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.features.directories.directory.service.DirectoryDownloadService
import galsatia.pgs.com.galsatia.model.Itinerary

class DirectoryDetailsViewModel(
        private val schedulers: SchedulerProvider,
        private val directoryRepository: DirectoryRepository,
        private val itineraryHolder: ItineraryHolder,
        private val serviceStarter: DownloadServiceStarter,
        private val localBroadcastManager: LocalBroadcastManager
) : ViewModel() {

    /**
     * One subscription per loader; each is replaced on every call to that loader, so a slower
     * older request can never overwrite newer results.
     */
    private var itineraryDisposable: Disposable? = null
    private var buttonsDisposable: Disposable? = null
    private var backgroundImageDisposable: Disposable? = null
    private var videoDisposable: Disposable? = null

    /**
     * Set only when loadItinerary succeeds; until then downloadVideo does nothing.
     */
    var itineraryId: Long? = null
    /**
     * Falls back to -1 while no item has loaded, the same value directoryId uses for "none".
     */
    val loadedDirectoryId: Long
        get() = directoryItemData.value?.id ?: -1L

    /**
     * Null unless the loaded item has an image; the value comes from videoUrlData, which
     * loadBackgroundImage fills with the background image path, not loadVideo.
     */
    val shareUrl: String?
        get() = videoUrlData.takeIf { isDirectoryEnabled() }?.value
    val directoryName: String
        get() = directoryItemData.value?.title ?: ""

    /**
     * Exposed read-only, but each is created as MutableLiveData so the private casts below can
     * write to it.
     */
    val directoryItem: LiveData<DirectoryItem> = MutableLiveData<DirectoryItem>()
    val videoUrl: LiveData<String> = MutableLiveData<String>()
    val videoState: LiveData<Pair<String, Boolean>> = MutableLiveData<Pair<String, Boolean>>()
    /**
     * Pairs a string resource id with the cause; the cause is null for itinerary load failures.
     */
    val errors: LiveData<Event<Pair<Int, Throwable?>>> = MutableLiveData<Event<Pair<Int, Throwable?>>>()
    val progressVisible: LiveData<Event<Boolean>> = MutableLiveData<Event<Boolean>>()
    val loading: LiveData<Event<Boolean>> = MutableLiveData<Event<Boolean>>()
    val downloadState: LiveData<Event<Boolean>> = MutableLiveData<Event<Boolean>>()
    val buttons: LiveData<List<BottomMenuItem>> = MutableLiveData<List<BottomMenuItem>>()
    val buttonClicks: LiveData<Event<Pair<String, ButtonItem>>> = MutableLiveData<Event<Pair<String, ButtonItem>>>()

    /**
     * These must stay below the public fields: initializers run in declaration order, and casting
     * a not-yet-initialized field would fail.
     */
    private val directoryItemData = directoryItem.let { it as MutableLiveData<DirectoryItem> }
    private val videoUrlData = videoUrl.let { it as MutableLiveData<String> }
    private val videoStateData = videoState.let { it as MutableLiveData<Pair<String, Boolean>> }
    private val errorData = errors.let { it as MutableLiveData<Event<Pair<Int, Throwable?>>> }
    private val progressVisibleData = progressVisible.let { it as MutableLiveData<Event<Boolean>> }
    private val loadingData = loading.let { it as MutableLiveData<Event<Boolean>> }
    private val downloadStateData = downloadState.let { it as MutableLiveData<Event<Boolean>> }
    private val buttonsData = buttons.let { it as MutableLiveData<List<BottomMenuItem>> }
    private val buttonClickData = buttonClicks.let { it as MutableLiveData<Event<Pair<String, ButtonItem>>> }

    var isExpanded: Boolean = false
    /**
     * -1 means no directory is selected, and loadItinerary returns early on it.
     */
    var directoryId: Long = -1L

    // Switches to the parent directory if the current one has one; returns whether it did.
    fun openParentDirectory(): Boolean {
        val item = directoryItemData.value
        // parentId is only used when hasParent is true, so an item without a parent leaves
        // directoryId unchanged.
        if (item != null && item.hasParent) {
            directoryId = item.parentId
            // Loading is asynchronous, so true means the switch has started; directoryItem updates
            // later.
            loadItinerary()
            return true
        }
        return false
    }

    fun isDirectoryAvailable(): Boolean {
        return directoryItemData.value?.isDetail ?: false
    }

    fun isDirectoryEnabled(): Boolean {
        return directoryItemData.value?.hasImage ?: false
    }

    fun loadButtons() {
        // Does nothing until a directory item has loaded; buttons are fetched for the loaded
        // item's id, which can lag behind directoryId right after changeDirectory.
        directoryItemData.value?.let {
            buttonsDisposable?.dispose()
            // Every button is created Disabled; its click handler routes back through
            // onButtonClick.
            buttonsDisposable = directoryRepository.fetchButtonWithAssets(it.id, "directory")
                    .map { buttonsWithAsset ->
                        buttonsWithAsset.map { buttonWithAsset ->
                            BottomMenuItem.BottomMenuButton(
                                    ButtonType.DIRECTORY_ATTACHMENT,
                                    buttonWithAsset.label,
                                    buttonWithAsset.iconPath,
                                    ButtonState.Disabled
                            ) {
                                // A local copy takes precedence over the web page URL; with
                                // neither present, the click still fires with an empty string.
                                if (buttonWithAsset.localPath != null) {
                                    onButtonClick(buttonWithAsset.localPath!!, buttonWithAsset)
                                } else {
                                    onButtonClick(buttonWithAsset.webpageUrl ?: "", buttonWithAsset)
                                }
                            }
                        }
                    }
                    .subscribeOn(schedulers.ioScheduler)
                    .observeOn(schedulers.mainScheduler)
                    .subscribe({
                        buttonsData.value = it
                    }, {
                        errorData.value = Event(R.string.error_general_loading to it)
                    })
        }
    }

    fun loadItinerary() {
        if (directoryId == -1L) return
        itineraryDisposable?.dispose()
        // zip waits for both sources and applies neither result unless both succeed. Any failure
        // posts an error with a null cause.
        itineraryDisposable = Singles.zip(
                itineraryHolder.getCachedOrLoad(),
                directoryRepository.getItemWithChildren(directoryId)
        )
                .subscribeOn(schedulers.ioScheduler)
                .observeOn(schedulers.mainScheduler)
                .subscribe(
                        {
                            // Stored so that downloadVideo can start the service for this
                            // itinerary.
                            it.first.let { itinerary -> itineraryId = itinerary.id }
                            directoryItemData.value = it.second
                        },
                        {
                            errorData.value = Event(R.string.error_general_loading to null)
                        }
                )
    }

    fun loadBackgroundImage() {
        backgroundImageDisposable?.dispose()
        // run brings the repository's fetchFileAsset extension on Long into scope, so the asset is
        // looked up for the current directoryId. A null asset value posts a null path.
        backgroundImageDisposable = directoryRepository.run { directoryId.fetchFileAsset(FileAssetDao.FileAssetType.DIRECTORY, "BACKGROUND_IMAGE") }
                .subscribeOn(schedulers.ioScheduler)
                .observeOn(schedulers.mainScheduler)
                .subscribe(
                        { videoUrlData.value = it.value?.localPath },
                        { errorData.value = Event(R.string.error_general_loading to it) }
                )
    }

    /**
     * shouldStart travels with the path so the observer knows whether to begin playback. A missing
     * local file yields an empty path rather than null.
     */
    fun loadVideo(shouldStart: Boolean = false) {
        videoDisposable?.dispose()
        videoDisposable = directoryRepository.run { directoryId.fetchFileAsset(FileAssetDao.FileAssetType.DIRECTORY, "VIDEO") }
                .subscribeOn(schedulers.ioScheduler)
                .observeOn(schedulers.mainScheduler)
                .subscribe(
                        { videoStateData.value = it.value?.localPath.orEmpty() to shouldStart },
                        { errorData.value = Event(R.string.error_general_loading to it) }
                )
    }

    fun setDownloadState(showButton: Boolean) {
        downloadStateData.value = Event(showButton)
    }

    fun changeDirectory(directoryId: Long) {
        this.directoryId = directoryId
        loadItinerary()
    }

    fun onButtonClick(url: String, buttonItem: ButtonItem) {
        buttonClickData.value = Event(url to buttonItem)
    }

    fun registerProgressReceiver(progressChangeReceiver: ProgressReceiver) {
        // Uses the DownloadTaskManager filter; this must be paired with
        // unregisterProgressReceiver, since onCleared does not unregister receivers.
        localBroadcastManager.registerReceiver(
                progressChangeReceiver,
                DownloadTaskManager.getFilter()
        )
    }

    fun sendAnalyticsEvent(@StringRes title: Int, @StringRes action: Int, label: (Itinerary?) -> String? = { null }, value: Long? = null) {
        // Forwards unchanged; by default the label lambda produces null.
        directoryRepository.sendNotification(title, action, label, value)
    }

    fun setLoading(isLoading: Boolean) {
        loadingData.value = Event(isLoading)
    }

    fun setProgressVisible(isVisible: Boolean) {
        progressVisibleData.value = Event(isVisible)
    }

    fun unregisterProgressReceiver(progressChangeReceiver: ProgressReceiver) {
        localBroadcastManager.unregisterReceiver(progressChangeReceiver)
    }

    /**
     * Disposing stops pending callbacks from writing to LiveData after the ViewModel is cleared.
     */
    override fun onCleared() {
        itineraryDisposable?.dispose()
        buttonsDisposable?.dispose()
        backgroundImageDisposable?.dispose()
        videoDisposable?.dispose()
        super.onCleared()
    }

    fun downloadVideo() {
        // No-op until loadItinerary has stored an itinerary id. The directory id is passed as a
        // string extra under the key shown, and the service runs in the foreground.
        itineraryId?.let {
            serviceStarter.startItineraryService(
                    DirectoryDownloadService::class.java,
                    it,
                    "DOWNLOADD_SINGLE_VIDEO" to "$directoryId",
                    foreground = true
            )
        }
    }
}
