/*
 * Holds the state of one voucher's detail screen and exposes it as read-only LiveData backed by
 * private mutable copies. Callers set voucherId and then call loadVoucher. loadButtons reads the
 * voucher that load published, so it does nothing until that load has delivered. Background image
 * and video are looked up as file assets by voucherId, and downloadVideo needs the itineraryId
 * that loadVoucher stores. Each load disposes its previous subscription, runs on the IO scheduler,
 * publishes on the main scheduler and reports failures as a general loading error event.
 */
package galsatia.pgs.com.galsatia.features.directories.vouchers.model

import androidx.lifecycle.LiveData
import com.galsatia.apps.redmountain.R
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Singles
import app.util.Event
import app.util.SchedulerProvider
import app.buttons.VoucherRepository
import app.inject.prefs.DownloadTaskManager
import app.inject.services.DownloadServiceStarter
import app.navigation.items.VoucherItem
import app.menu.buttons.BottomMenuItem
import app.menu.buttons.ButtonState
import app.buttons.model.ButtonItem
import galsatia.pgs.com.galsatia.components.bottommenu.ButtonType
import galsatia.pgs.com.galsatia.components.database.dao.FileAssetDao
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.features.directories.vouchers.service.VouchersDownloadService
import galsatia.pgs.com.galsatia.model.Itinerary

class VoucherDetailsViewModel(
    private val schedulersProvider: SchedulerProvider,
    private val vouchersRepository: VoucherRepository,
    private val itineraryHolder: ItineraryHolder,
    private val serviceStarter: DownloadServiceStarter,
    private val localBroadcastManager: LocalBroadcastManager
) : ViewModel() {

    private val _voucherState = MutableLiveData<VoucherItem>()
    val voucherState: LiveData<VoucherItem>
        get() = _voucherState
    private val _backgroundImage = MutableLiveData<String>()
    val backgroundImage: LiveData<String>
        get() = _backgroundImage
    private val _videoState = MutableLiveData<Pair<String, Boolean>>()
    val videoState: LiveData<Pair<String, Boolean>>
        get() = _videoState
    private val _buttons = MutableLiveData<List<BottomMenuItem>>()
    val buttons: LiveData<List<BottomMenuItem>>
        get() = _buttons
    /**
     * Each click is wrapped in an Event and carries the URL chosen for the button together with
     * the button itself.
     */
    private val _buttonClick = MutableLiveData<Event<Pair<String, ButtonItem>>>()
    val buttonClick: LiveData<Event<Pair<String, ButtonItem>>>
        get() = _buttonClick
    /**
     * Each error pairs a string resource id with its cause, wrapped in an Event.
     */
    private val _errors = MutableLiveData<Event<Pair<Int, Throwable>>>()
    val errors: LiveData<Event<Pair<Int, Throwable>>>
        get() = _errors
    private val _loadingState = MutableLiveData<Event<Boolean>>()
    val loadingState: LiveData<Event<Boolean>>
        get() = _loadingState
    private val _downloadingState = MutableLiveData<Event<Boolean>>()
    val downloadingState: LiveData<Event<Boolean>>
        get() = _downloadingState
    private val _progressState = MutableLiveData<Event<Boolean>>()
    val progressState: LiveData<Event<Boolean>>
        get() = _progressState

    /**
     * Reads -1 until a voucher has been published, the same value voucherId uses for unset.
     */
    val loadedVoucherId: Long
        get() = voucherState.value?.id ?: -1

    val voucherName: String
        get() = voucherState.value?.title ?: ""

    /**
     * False before any voucher is loaded, otherwise the voucher's hasImage flag.
     */
    val isVoucherAvailable: Boolean
        get() = voucherState.value?.hasImage ?: false

    /**
     * -1 means unset. loadVoucher returns without work while it holds -1, but the asset loads and
     * downloadVideo still use it as it is.
     */
    var voucherId: Long = -1
    /**
     * Stays null until loadVoucher succeeds. While it is null, downloadVideo starts nothing.
     */
    var itineraryId: Long? = null

    /**
     * Each load keeps its own subscription, so calling a load again cancels only that load's
     * earlier request.
     */
    private var itineraryDisposable: Disposable? = null
    private var buttonsDisposable: Disposable? = null
    private var backgroundDisposable: Disposable? = null
    private var videoDisposable: Disposable? = null

    override fun onCleared() {
        itineraryDisposable?.dispose()
        buttonsDisposable?.dispose()
        backgroundDisposable?.dispose()
        videoDisposable?.dispose()
        super.onCleared()
    }

    fun loadVoucher() {
        if (voucherId == -1L) return
        itineraryDisposable?.dispose()
        // zip waits for both the itinerary and the voucher item. If either fails, only the error
        // handler runs and neither itineraryId nor the state is updated.
        itineraryDisposable = Singles.zip(
            itineraryHolder.getCachedOrLoad(),
            vouchersRepository.observeVoucherItem(voucherId)
        )
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({
                val (itinerary, state) = it

                // Stored here because downloadVideo needs it to start the download service.
                this.itineraryId = itinerary.id

                _voucherState.value = state

            }, {
                _errors.value = Event(Pair(R.string.error_general_loading, it))
            })
    }

    fun loadButtons() {
        // Does nothing while no voucher has been published, so it must follow a successful
        // loadVoucher.
        voucherState.value?.let { voucher ->
            buttonsDisposable?.dispose()
            // Each button becomes a Disabled voucher-attachment item. Its click passes localPath
            // to openButtonUrl when localPath is set, otherwise webpageUrl, or an empty string
            // when both are null.
            buttonsDisposable = vouchersRepository
                .fetchButtonWithAssets(voucher.id, "voucher")
                .map { it.map { BottomMenuItem.BottomMenuButton(ButtonType.VOUCHER_ATTACHMENT, it.label, it.iconPath, ButtonState.Disabled) { it.localPath?.run { openButtonUrl(this, it) } ?: openButtonUrl(it.webpageUrl ?: "", it) } } }
                .subscribeOn(schedulersProvider.ioScheduler)
                .observeOn(schedulersProvider.mainScheduler)
                .subscribe({
                    _buttons.value = it
                }, {
                    _errors.value = Event(Pair(R.string.error_general_loading, it))
                })
        }
    }

    fun loadBackgroundImage() {
        backgroundDisposable?.dispose()
        // Looks up the background asset for voucherId. If the asset or its localPath is absent,
        // null is published.
        backgroundDisposable = vouchersRepository.run { voucherId.fetchFileAsset(FileAssetDao.FileAssetType.VOUCHER, "BACKGROUND_IMAGE") }
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({
                _backgroundImage.value = it.value?.localPath
            }, {
                _errors.value = Event(Pair(R.string.error_general_loading, it))
            })
    }

    fun loadVideo(begin: Boolean = false) {
        videoDisposable?.dispose()
        // The begin argument is passed through unchanged as the second value of the published
        // pair.
        videoDisposable = vouchersRepository.run { voucherId.fetchFileAsset(FileAssetDao.FileAssetType.VOUCHER, "VIDEO") }
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({
                // A missing asset or path yields an empty string, never null.
                _videoState.value = it.value?.localPath.orEmpty() to begin
            }, {
                _errors.value = Event(Pair(R.string.error_general_loading, it))
            })
    }

    /**
     * Each call publishes a new Event, so a repeated value still reaches an observer that consumes
     * events.
     */
    fun setLoading(loading: Boolean) {
        _loadingState.value = Event(loading)
    }

    fun setDownloading(loading: Boolean) {
        _downloadingState.value = Event(loading)
    }

    fun setProgressState(loading: Boolean) {
        _progressState.value = Event(loading)
    }

    /**
     * The label is computed from an Itinerary and defaults to null. All arguments are forwarded to
     * the repository unchanged.
     */
    fun sendAnalyticsEvent(category: Int, action: Int, label: ((Itinerary) -> String?) = {null}, value: Long? = null) {
        vouchersRepository.sendNotification(category, action, label, value)
    }

    /**
     * Listens only for broadcasts matching DownloadTaskManager's filter. Pair each registration
     * with unregisterProgressReceiver.
     */
    fun registerProgressReceiver(receiver: DownloadTaskManager.ProgressReceiver) =
        localBroadcastManager.registerReceiver(receiver, DownloadTaskManager.getFilter())

    fun unregisterProgressReceiver(receiver: DownloadTaskManager.ProgressReceiver) =
        localBroadcastManager.unregisterReceiver(receiver)

    fun downloadVideo() {
        // Returns early without starting the service when itineraryId is null. The extra passes
        // voucherId as a string, so -1 becomes "-1".
        serviceStarter.startItineraryService(
            VouchersDownloadService::class.java,
            itineraryId ?: return,
            "DOWNLOADD_SINGLE_VIDEO" to voucherId.toString(),
            true
        )
    }

    /**
     * Also used by the button click handlers built in loadButtons.
     */
    fun openButtonUrl(url: String, buttonItem: ButtonItem) {
        _buttonClick.value = Event(url to buttonItem)
    }

}
