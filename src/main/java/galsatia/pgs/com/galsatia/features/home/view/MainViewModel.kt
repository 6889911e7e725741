/*
 * Holds the home screen's itinerary state and turns repository calls into LiveData that the screen
 * observes. Each asynchronous operation subscribes on the provider's io scheduler, delivers on the
 * main scheduler and keeps its Disposable in its own field, so starting it again cancels the
 * previous run, and onCleared disposes them all. Results go out through Event-wrapped signals
 * (navigation, messages, errors) and through plain state values, chiefly mainData with the
 * itinerary, bottom menu and carousel. onStart runs the usual sequence: session refresh, receiver
 * registration, unread count, main data, then either a client check or an update check, then
 * auto-opening. Flags restored through onSavedState and onRestoredState (newlyLogged, didAutoopen,
 * parentItineraryId, clientSelected) steer which of these branches run.
 */
package galsatia.pgs.com.galsatia.features.home.view

import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.galsatia.apps.redmountain.R
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Singles
import org.joda.time.DateTime
import org.joda.time.LocalDateTime
import app.menu.buttons.BottomMenuItem
import app.menu.buttons.ButtonState
import app.menu.buttons.ButtonData
import app.inspiration.event.ItineraryRefreshEvent
import app.inject.prefs.DownloadTaskManager
import app.buttons.DateFormats
import app.buttons.format
import app.buttons.LookupResult
import app.inject.repository.ItineraryData
import app.itinerary.state.AutoOpeningData
import app.itinerary.state.UserData
import app.itinerary.state.WeatherState
import app.home.injection.Effect
import app.home.injection.Effect.Navigation
import app.db.entity.getTimestampToShowTimeNotification
import app.util.getDayNumber
import app.util.Event
import app.util.isVisibleAt
import app.util.SchedulerProvider
import galsatia.pgs.com.galsatia.components.bottommenu.BottomMenu
import galsatia.pgs.com.galsatia.components.bottommenu.ButtonType
import galsatia.pgs.com.galsatia.components.network.model.FormRequest
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiException
import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository
import galsatia.pgs.com.galsatia.components.repository.main.MainRepository
import galsatia.pgs.com.galsatia.components.repository.model.nesting.CarouselItinerary
import galsatia.pgs.com.galsatia.features.notifications.fcm.MyFcmListenerService
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.MenuButton
import galsatia.pgs.com.galsatia.rx.observables.ItineraryObservables
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import java.util.Date

/**
 * Combines MainRepository (itinerary details, documents, passcode, receivers, analytics) and
 * GalsatiaRepository (buttons, carousel, settings, itinerary selection). The injected
 * SchedulerProvider decides the threads for every subscription in this class.
 */
class MainViewModel(
    private val schedulersProvider: SchedulerProvider,
    private val mainRepository: MainRepository,
    private val galsatiaRepository: GalsatiaRepository)
    : ViewModel() {

    // Flags
    private var newlyLogged = false
    /**
     * When true, the next successful matching refresh in onRefreshEvent sends the notification
     * token (if sendToken allows) and resets this to false, so the token goes out once.
     */
    private var firebaseTokenPending = false
    /**
     * Null means no parent is known. Both restore paths map a stored 0 to null.
     * openParentItinerary switches straight to this id when it is set; otherwise it asks the
     * repository.
     */
    private var parentItineraryId: Long? = null
    /**
     * Guards auto-opening so that its event is posted at most once. showPasscodeFlow sets it
     * before posting, and onStart skips loadAutoOpeningData while it is true. It can also be set
     * through setSkipped and restored state.
     */
    var didAutoopen = false
        private set
    /**
     * Restored in onSavedState. onStart ORs it with newlyLogged to decide whether loadMainData
     * shows the passcode request message.
     */
    private var passcodeRequestedFromSettings = false
    /**
     * Written by setAnimate, by a successful itinerary name update and by onRestoredState. onStart
     * passes it to checkClients, and true there suppresses the client selection event.
     */
    var clientSelected = false
        private set

    // Disposables
    private var loadMainDataDisposable: Disposable? = null
    private var unreadMessagesDisposable: Disposable? = null
    private var itineraryUpdateDisposable: Disposable? = null
    private var downloadsDisposable: Disposable? = null
    private var updateItineraryNameDisposable: Disposable? = null
    private var requestPasscodeDisposable: Disposable? = null
    private var dailiesDisposable: Disposable? = null
    private var documentsDisposable: Disposable? = null
    private var postsDisposable: Disposable? = null
    private var weatherDisposable: Disposable? = null
    private var inspirationDisposable: Disposable? = null
    private var refreshEventDisposable: Disposable? = null
    private var clientsDisposable: Disposable? = null
    private var autoOpeningDisposable: Disposable? = null
    private var updatesDisposable: Disposable? = null
    private var passcodeVerificationDisposable: Disposable? = null
    private var refreshItineraryDisposable: Disposable? = null
    private var passcodeFormDisposable: Disposable? = null
    private var notificationDataDisposable: Disposable? = null
    private var firebaseTokenDisposable: Disposable? = null
    private var switchItineraryDisposable: Disposable? = null
    private var parentItineraryDisposable: Disposable? = null
    private var syncDisposable: Disposable? = null

    /**
     * Mutable backing holders that only this class writes; the getters below expose them
     * read-only. Event-wrapped values carry signals, while plain values such as mainData,
     * refreshing and the unread count hold current state.
     */
    private val _navigation = MutableLiveData<Event<Navigation>>()
    private val _unreadMessagesCount = MutableLiveData<Int>()
    private val _reloadEvents = MutableLiveData<Event<Unit>>()
    private val _refreshing = MutableLiveData<Boolean>()
    private val _itineraryRefreshEvents = MutableLiveData<Event<Effect.ItineraryRefreshResult>>()
    private val _itineraryChanged = MutableLiveData<Event<Unit>>()
    private val _mainData = MutableLiveData<MainItineraryData>()
    private val _clientSelectionEvents = MutableLiveData<Event<Itinerary>>()
    private val _autoOpenEvents = MutableLiveData<Event<Effect.AutoOpeningEvent>>()
    private val _itineraryInfoEvents = MutableLiveData<Event<Itinerary>>()
    private val _messageResources = MutableLiveData<Event<Int>>()
    /**
     * The first element is an optional string resource chosen for the failure. It is null where no
     * specific message applies, for example any unexpected repository error.
     */
    private val _errorEvents = MutableLiveData<Event<Pair<Int?, Throwable>>>()
    private val _passcodeLoading = MutableLiveData<Boolean>()
    private val _noItineraryEvents = MutableLiveData<Event<Unit>>()
    /**
     * Not wrapped in Event, so it keeps the last parent ref number posted by openParentItinerary
     * as state.
     */
    private val _refNumberEvents = MutableLiveData<String>()
    private val _openSavedTrips = MutableLiveData<Event<Unit>>()
    /**
     * loadMainData enables swiping when carousel itineraries exist and disables it otherwise.
     * openParentItinerary does nothing while swiping is enabled.
     */
    val swipeManager = MainSwipeManager()

    val navigation: LiveData<Event<Navigation>> get() = _navigation
    val unreadMessagesCount: LiveData<Int> get() = _unreadMessagesCount
    val reloadEvents: LiveData<Event<Unit>> get() = _reloadEvents
    val refreshing: LiveData<Boolean> get() = _refreshing
    val itineraryRefreshEvents: LiveData<Event<Effect.ItineraryRefreshResult>> get() = _itineraryRefreshEvents
    val itineraryChanged: LiveData<Event<Unit>> get() = _itineraryChanged
    val mainData: LiveData<MainItineraryData> get() = _mainData
    val clientSelectionEvents: LiveData<Event<Itinerary>> get() = _clientSelectionEvents
    val autoOpenEvents: LiveData<Event<Effect.AutoOpeningEvent>> get() = _autoOpenEvents
    val itineraryInfoEvents: LiveData<Event<Itinerary>> get() = _itineraryInfoEvents
    val messageResources: LiveData<Event<Int>> get() = _messageResources
    val errorEvents: LiveData<Event<Pair<Int?, Throwable>>> get() = _errorEvents
    val passcodeLoading: LiveData<Boolean> get() = _passcodeLoading
    val noItineraryEvents: LiveData<Event<Unit>> get() = _noItineraryEvents
    val refNumberEvents: LiveData<String> get() = _refNumberEvents
    val openSavedTrips: LiveData<Event<Unit>> get() = _openSavedTrips

    init {
        navigation.map {
            if (it.peekContent() is Navigation.LoadInspiration) {
                setSkipped(true)
            }
            setParent(null)
        }
    }

    /**
     * Emits a bare signal; the observer decides how saved trips are shown.
     */
    fun viewAllTrips() {
        _openSavedTrips.value = Event(Unit)
    }

    /**
     * Records the itinerary to return to; pass null to clear it. openParentItinerary prefers this
     * id over asking the repository.
     */
    fun setParent(id: Long?) {
        parentItineraryId = id
    }

    /**
     * Passing true stops onStart from loading auto-opening data and stops showPasscodeFlow from
     * posting. Passing false allows one more auto-open.
     */
    fun setSkipped(shouldSkip: Boolean) {
        this.didAutoopen = shouldSkip
    }

    /**
     * Writes clientSelected, the same flag onStart hands to checkClients, so true suppresses the
     * client selection event.
     */
    fun setAnimate(animate: Boolean) {
        clientSelected = animate
    }

    /**
     * Returns parentItineraryId as stored: null when it was never set, was cleared, or was
     * restored as 0.
     */
    fun getSelectedItinerary(): Long? {
        return parentItineraryId
    }

    /**
     * Posts the auto-open event only once: the flag is set before posting, so later calls are
     * ignored. The ref number comes from the current mainData, so it is null if loadMainData has
     * not delivered yet.
     */
    private fun showPasscodeFlow(data: AutoOpeningData) {
        if (!didAutoopen) {
            didAutoopen = true
            val refNumber = mainData.value?.itineraryData?.itinerary?.refNumber
            _autoOpenEvents.value = Event(
                Effect.AutoOpeningEvent(
                    data.inspirationRefCode,
                    refNumber,
                    newlyLogged
                )
            )
        }
    }

    /**
     * Delegates to the repository, which clears its stored preferences.
     */
    fun stopServices() {
        mainRepository.clearPreferences()
    }

    /**
     * Posts the itinerary for client selection only when it has a non-empty clients list and the
     * caller reports that no client is chosen yet. An itinerary without clients produces no event,
     * and errors carry no message resource.
     */
    fun checkClients(isClientSelected: Boolean) {
        clientsDisposable?.dispose()
        clientsDisposable = mainRepository.getItinerary()
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe(
                {
                    if (it?.clients != null && it.clients.isNotEmpty() && !isClientSelected) {
                        _clientSelectionEvents.value = Event(it)
                    }
                },
                {
                    _errorEvents.value = Event(null to it)
                })
    }

    /**
     * Signals itineraryChanged for a new itinerary, when nothing was loaded before, or when the
     * reloaded itinerary differs in updatedAt or photo. Example: a reload with an equal updatedAt
     * and photo posts nothing. It compares against the current mainData, so loadMainData must call
     * it before replacing that value.
     */
    private fun checkItineraryChanged(isNewItinerary: Boolean, itineraryData: ItineraryData) {
        val current = mainData.value?.itineraryData?.itinerary
        if (!isNewItinerary && current != null) {
            if (current.updatedAt != itineraryData.itinerary.updatedAt ||
                current.photo != itineraryData.itinerary.photo
            ) {
                _itineraryChanged.value = Event(Unit)
            }
        } else {
            _itineraryChanged.value = Event(Unit)
        }
    }

    /**
     * Decides whether auto-opening starts. This needs a notification, a positive timestamp from
     * getTimestampToShowTimeNotification, a current time past that timestamp, and auto-opening
     * enabled on the itinerary. Example: timestamp 1000 ms and now 2000 ms proceeds; a timestamp
     * of 0 or null stops here.
     */
    private fun getTimeZoneFor(data: AutoOpeningData) {
        val notification = data.notification
        if (notification != null) {
            val autoOpenTime = notification.getTimestampToShowTimeNotification(data.itinerary, data.dbUserData)
            if (autoOpenTime != null && autoOpenTime > 0L) {
                // Converts local date-time to a Date in the default zone, so the comparison below
                // is between epoch milliseconds.
                val now = LocalDateTime.now().toDate()
                if (now.time > autoOpenTime && data.itinerary.isAutoopeningEnabled) {
                    LogUtils.logInfoForClass(
                        MainViewModel::class.java,
                        "Auto opening started."
                    )
                    // A notifiedAt of -1 marks a notification not yet opened; it is stamped and
                    // persisted first, and the passcode flow is shown only after that save
                    // completes.
                    if (notification.notifiedAt == -1L) {
                        saveNotificationData(data)
                    } else {
                        showPasscodeFlow(data)
                    }
                }
            }
        }
    }

    /**
     * Loads the unread message count. toViewModel reads this value when it builds the messaging
     * button, so a count that arrives later appears only after the menu is rebuilt.
     */
    fun loadFromRepository() {
        unreadMessagesDisposable?.dispose()
        unreadMessagesDisposable = galsatiaRepository.getUnreadMessageCount()
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe(
                {
                    _unreadMessagesCount.value = it
                },
                {
                    _errorEvents.value = Event(null to it)
                })
    }

    /**
     * Acts only when show is true. It needs userData with push enabled, an itinerary type of
     * exactly "stay", and a passcode request that is not mobile-enabled. emailEnabled then picks
     * the "requested" or "not requested" message. loadMainData passes userData for both sources.
     */
    private fun showPasscodeMessage(
        show: Boolean,
        itineraryData: ItineraryData,
        passcodeRequest: UserData?
    ) {
        if (show) {
            val request = itineraryData.userData
            // Only "stay" itineraries show the passcode request result
            if (request != null && request.pushEnabled && itineraryData.itinerary.type == "stay" &&
                passcodeRequest != null && !passcodeRequest.mobileEnabled
            ) {
                _messageResources.value = Event(
                    if (passcodeRequest.emailEnabled) R.string.main_passcode_requested
                    else R.string.main_passcode_not_requested
                )
            }
        }
    }

    /**
     * Installs a scroll listener only when building display is enabled and no listener is set yet.
     * The listener removes itself before calling getPoiSelection, so that call runs once per
     * installation.
     */
    fun setupBottomMenuScrollHandler(bottomMenu: BottomMenu) {
        if (galsatiaRepository.isShowBuildingsEnabled() && bottomMenu.scrollListener == null) {
            bottomMenu.scrollListener = {
                bottomMenu.scrollListener = null
                galsatiaRepository.getPoiSelection()
            }
        }
    }

    /**
     * The satellite-map setting decides whether the view is shown. The button gets a click
     * listener that hides the view only when the view started visible.
     */
    fun setupSwipe(view: View, button: View) {
        val satelliteMap = galsatiaRepository.isSatelliteMapEnabled()
        view.visibility = if (satelliteMap) View.VISIBLE else View.GONE

        if (satelliteMap) {
            button.setOnClickListener {
                view.visibility = View.GONE
            }
        }
    }

    /**
     * On success navigates Back; failure carries error_itinerary_switch. openParentItinerary also
     * uses this with the stored parent id.
     */
    fun switchItinerary(itineraryId: Long) {
        switchItineraryDisposable?.dispose()
        switchItineraryDisposable = galsatiaRepository.selectItinerary(itineraryId)
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe(
                {
                    _navigation.value = Event(Navigation.Back)
                },
                {
                    _errorEvents.value = Event(R.string.error_itinerary_switch to it)
                })
    }

    /**
     * Maps a server MenuButton to a menu item by comparing its segue string with each ButtonType's
     * segue. Messaging gets its own item type carrying the unread count known at build time, or 0
     * if none is loaded. Icons are resolved through getInternalFilePath.
     */
    private fun toViewModel(button: MenuButton, itinerary: Itinerary): BottomMenuItem {
        if (button.segue == ButtonType.MESSAGING.segue) {
            return BottomMenuItem.MessagingButton(
                button.label,
                mainRepository.getInternalFilePath(button.iconId),
                unreadMessagesCount.value ?: 0
            ) {
                _navigation.value = Event(Navigation.Messaging)
            }
        }
        // Destructures ButtonData by component order into type, state and click action. SUMMARY,
        // DAILY, POI_LIST, FLIGHTS, HOTEL_INFO and DO_NOT_DISTURB start Disabled; the others use
        // ButtonData's default state.
        val (type, state, onClick) = when (button.segue) {
            ButtonType.SUMMARY.segue -> {
                ButtonData(ButtonType.SUMMARY, ButtonState.Disabled) {
                    _navigation.value = Event(Navigation.Summary(itinerary.id))
                }
            }
            ButtonType.GALLERY.segue -> {
                ButtonData(ButtonType.GALLERY) {
                    _navigation.value = Event(Navigation.Gallery(false))
                }
            }
            ButtonType.DAILY.segue -> {
                ButtonData(ButtonType.DAILY, ButtonState.Disabled) {
                    showDailies(false)
                }
            }
            // TRAVEL and DESTINATION both route to showDocuments and differ only in the document
            // type string they pass.
            ButtonType.TRAVEL.segue -> {
                ButtonData(ButtonType.TRAVEL) {
                    showDocuments(itinerary.id, "TRAVEL_DOC")
                }
            }
            ButtonType.DESTINATION.segue -> {
                ButtonData(ButtonType.DESTINATION) {
                    showDocuments(itinerary.id, "DESTINATION_DOC")
                }
            }
            // POSTS opens the journal through loadInspirationInternal, while INSPIRATION below
            // goes through loadInspiration.
            ButtonType.POSTS.segue -> {
                ButtonData(ButtonType.POSTS) {
                    loadInspirationInternal()
                }
            }
            ButtonType.POI_LIST.segue -> {
                ButtonData(ButtonType.POI_LIST, ButtonState.Disabled) {
                    _navigation.value = Event(Navigation.PoiList(itinerary.id))
                }
            }
            ButtonType.MAP.segue -> {
                ButtonData(ButtonType.MAP) {
                    _navigation.value = Event(Navigation.Map(itinerary))
                }
            }
            ButtonType.WEATHER.segue -> {
                ButtonData(ButtonType.WEATHER) {
                    loadWeather()
                }
            }
            ButtonType.FLIGHTS.segue -> {
                ButtonData(ButtonType.FLIGHTS, ButtonState.Disabled) {
                    _navigation.value = Event(Navigation.Flights(itinerary.id))
                }
            }
            ButtonType.INSPIRATION.segue -> {
                ButtonData(ButtonType.INSPIRATION) {
                    loadInspiration()
                }
            }
            ButtonType.DIRECTORY.segue -> {
                ButtonData(ButtonType.DIRECTORY) {
                    _navigation.value = Event(Navigation.Directories(itinerary.id))
                }
            }
            ButtonType.VOUCHERS.segue -> {
                ButtonData(ButtonType.VOUCHERS) {
                    _navigation.value = Event(Navigation.Vouchers(itinerary.id))
                }
            }
            ButtonType.ACTIVITIES.segue -> {
                ButtonData(ButtonType.ACTIVITIES) {
                    _navigation.value = Event(Navigation.Activities(itinerary.id))
                }
            }
            ButtonType.HOTEL_INFO.segue -> {
                ButtonData(ButtonType.HOTEL_INFO, ButtonState.Disabled) {
                    _navigation.value = Event(Navigation.HotelInfo(itinerary.id))
                }
            }
            ButtonType.DO_NOT_DISTURB.segue -> {
                ButtonData(ButtonType.DO_NOT_DISTURB, ButtonState.Disabled) {
                    _navigation.value = Event(Navigation.DoNotDisturb(itinerary.id))
                }
            }
            else -> {
                // Unrecognised segues still yield a button typed OTHER, whose click does nothing.
                ButtonData(ButtonType.OTHER) { }
            }
        }
        return BottomMenuItem.BottomMenuButton(
            type,
            button.label,
            mainRepository.getInternalFilePath(button.iconId),
            state,
            onClick
        )
    }

    /**
     * Counterpart to registerReceivers, which onStart calls; the caller passes the same receivers
     * it registered.
     */
    fun unregisterReceivers(vararg receivers: BroadcastReceiver) {
        mainRepository.unregisterReceivers(*receivers)
    }

    /**
     * Stamps notifiedAt with the current epoch millis and marks the notification read, mutating
     * the object held in data. It shows the passcode flow only after the save succeeds. It returns
     * null when there is no notification. The in-memory stamp stays even if the save fails.
     */
    private fun saveNotificationData(data: AutoOpeningData): Unit? = data.notification?.let { notification ->
        notification.notifiedAt = Date().time
        notification.isRead = true
        notificationDataDisposable?.dispose()
        notificationDataDisposable = mainRepository.saveNotification(notification)
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe(
                {
                    showPasscodeFlow(data)
                },
                {
                    _errorEvents.value = Event(null to it)
                })
    }

    /**
     * Adds a client through the repository. Success triggers nothing here; only failure posts an
     * error event.
     */
    fun requestPasscode(clientName: String, name: String, refNumber: String, itineraryId: Long) {
        requestPasscodeDisposable?.dispose()
        requestPasscodeDisposable = mainRepository.addClient(clientName, name, refNumber, itineraryId)
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe(
                {

                },
                {
                    _errorEvents.value = Event(R.string.error_name_update to it)
                }
            )
    }

    /**
     * A successful rename sets clientSelected to true through setAnimate, so a later onStart will
     * not post client selection.
     */
    fun updateItineraryName(itineraryId: Long, name: String) {
        updateItineraryNameDisposable?.dispose()
        updateItineraryNameDisposable = mainRepository.updateItineraryName(itineraryId, name)
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe(
                {
                    setAnimate(true)
                },
                {
                    _errorEvents.value = Event(R.string.error_name_update to it)
                }
            )
    }

    /**
     * Subscribes this itinerary's ref number for notifications. Success is silent; only failure
     * posts an error.
     */
    private fun sendFirebaseToken(itinerary: Itinerary) {
        firebaseTokenDisposable?.dispose()
        firebaseTokenDisposable = galsatiaRepository.subscribeNotifications(itinerary.refNumber)
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe(
                {

                },
                {
                    _errorEvents.value = Event(R.string.error_firebase_token_send to it)
                }
            )
    }

    /**
     * Restores four flags from the bundle and maps a parent id of 0 to null. It leaves
     * clientSelected untouched.
     */
    fun onSavedState(bundleData: BundleData) {
        newlyLogged = bundleData.newlyLogged
        parentItineraryId = bundleData.parentItineraryId.takeIf { it != 0L }
        didAutoopen = bundleData.didAutoopen
        passcodeRequestedFromSettings = bundleData.passcodeRequestedFromSettings
    }

    /**
     * Restores the parent id (0 becomes null), the auto-open guard and clientSelected. It leaves
     * newlyLogged and passcodeRequestedFromSettings untouched.
     */
    fun onRestoredState(savedStateData: SavedStateData) {
        parentItineraryId = savedStateData.parentItineraryId.takeIf { it != 0L }
        didAutoopen = savedStateData.didAutoopen
        clientSelected = savedStateData.clientSelected
    }

    /**
     * Fetches the data that getTimeZoneFor needs to decide on auto-opening. onStart calls this
     * only while didAutoopen is false.
     */
    fun loadAutoOpeningData() {
        autoOpeningDisposable?.dispose()
        autoOpeningDisposable = mainRepository.getItineraryDetails()
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe(
                {
                    getTimeZoneFor(it)
                },
                {
                    _errorEvents.value = Event(R.string.error_general_loading to it)
                }
            )
    }

    /**
     * Disposes every operation's subscription and skips fields that never started. The fields are
     * not reset to null afterwards.
     */
    private fun disposeAll() {
        listOf(
            loadMainDataDisposable,
            unreadMessagesDisposable,
            itineraryUpdateDisposable,
            downloadsDisposable,
            updateItineraryNameDisposable,
            requestPasscodeDisposable,
            dailiesDisposable,
            documentsDisposable,
            postsDisposable,
            weatherDisposable,
            inspirationDisposable,
            refreshEventDisposable,
            clientsDisposable,
            autoOpeningDisposable,
            updatesDisposable,
            passcodeVerificationDisposable,
            refreshItineraryDisposable,
            passcodeFormDisposable,
            notificationDataDisposable,
            firebaseTokenDisposable,
            switchItineraryDisposable,
            parentItineraryDisposable,
            syncDisposable
        ).forEach {
            it?.dispose()
        }
    }

    /**
     * Ends all in-flight subscriptions so that no callback writes to LiveData after the ViewModel
     * is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        disposeAll()
    }

    /**
     * The repository emits a pair of a has-dailies flag and the itinerary. Without dailies, the
     * result is an error event with no message resource. onDownloadFinished and the DAILY button
     * also call this.
     */
    fun showDailies(needFilterButton: Boolean) {
        dailiesDisposable?.dispose()
        dailiesDisposable = mainRepository.getItineraryWithCount()
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe(
                { (hasDailies, itinerary) ->
                    if (hasDailies) {
                        // Departure and return dates are multiplied by 1000 before getDayNumber,
                        // converting seconds to milliseconds. Example: 1_700_000_000 becomes
                        // 1_700_000_000_000.
                        val dayIndex = getDayNumber(
                            itinerary.departureDate * 1000,
                            itinerary.returnDate * 1000,
                            itinerary.mTimeZone
                        )
                        _navigation.value = Event(Navigation.Daily(needFilterButton, itinerary, dayIndex))
                    } else {
                        _errorEvents.value = Event(null to Exception("No dailies for itinerary"))
                    }
                },
                {
                    _errorEvents.value = Event(null to it)
                })
    }

    /**
     * Zero documents posts an error. Exactly one opens as a PDF when it has a local asset path,
     * else as a web page when it has a URL, else it posts an error. More than one opens the list
     * filtered by this type. A local file wins over a URL when both exist.
     */
    private fun showDocuments(itineraryId: Long, type: String) {
        documentsDisposable?.dispose()
        documentsDisposable = mainRepository.getDocuments(itineraryId, type)
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe(
                { documents ->
                    if (documents.isEmpty()) {
                        _errorEvents.value = Event(null to Exception("Documents btn clicked but there are no documents."))
                    } else if (documents.size == 1) {
                        if (!documents[0].asset?.localPath.isNullOrEmpty()) {
                            _navigation.value = Event(Navigation.DocumentEffect.PdfDocument(documents[0]))
                        } else if (!documents[0].webpageUrl.isNullOrEmpty()) {
                            _navigation.value = Event(Navigation.DocumentEffect.WebPageDocument(documents[0]))
                        } else {
                            _errorEvents.value =
                                Event(null to Exception("Document asset/localPath and webPageUrl are null."))
                        }
                    } else {
                        _navigation.value = Event(Navigation.DocumentEffect.Documents(type))
                    }
                },
                {
                    _errorEvents.value = Event(null to it)
                })
    }

    /**
     * The result wraps an optional inspiration. Navigation happens only when the inspiration
     * exists and has overlayRows; every other case posts an error.
     */
    private fun loadInspiration() {
        inspirationDisposable?.dispose()
        inspirationDisposable = mainRepository.getInspirations()
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe(
                { result ->
                    val inspiration = result.value
                    if (inspiration != null && inspiration.overlayRows != null) {
                        _navigation.value = Event(Navigation.LoadInspiration(inspiration))
                    } else {
                        _errorEvents.value = Event(null to Exception("Inspiration not found"))
                    }
                },
                {
                    _errorEvents.value = Event(null to it)
                })
    }

    /**
     * Loads screen data, then fetches buttons, carousel and background-location permission and
     * combines all four into LoadItineraryData. A failure in any source fails the whole load with
     * one error event. isNewItinerary records the ref number and may send the token;
     * showPasscodeInfo decides whether the passcode message can appear.
     */
    fun loadMainData(isNewItinerary: Boolean = false, sendToken: Boolean, showPasscodeInfo: Boolean = false) {
        loadMainDataDisposable?.dispose()
        loadMainDataDisposable = mainRepository.getItineraryScreenData()
            .flatMap { itineraryData ->
                Singles.zip(
                    galsatiaRepository.getButtons(itineraryData.itinerary.id),
                    galsatiaRepository.getCarouselItineraries(itineraryData.itinerary),
                    mainRepository.hasBackgroundLocationPermission()
                ).map { (buttonsData, carouselItineraries, askedForBackgroundLocationPermission) ->
                    LoadItineraryData(
                        itineraryData,
                        buttonsData,
                        carouselItineraries,
                        askedForBackgroundLocationPermission
                    )
                }
            }
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe(
                { (itineraryData, buttonsData, carouselItineraries, askedForBackgroundLocationPermission) ->
                    if (isNewItinerary) {
                        galsatiaRepository.setCurrentRefNumber(itineraryData.itinerary.refNumber)
                        if (sendToken) {
                            sendFirebaseToken(itineraryData.itinerary)
                        }
                    }
                    // Must run before _mainData is replaced below, because it compares against the
                    // previous itinerary.
                    checkItineraryChanged(isNewItinerary, itineraryData)
                    val bottomMenu = getBottomMenuItems(itineraryData, buttonsData)
                    // With carousel items, swiping is enabled, the gesture listener is requested
                    // and shouldAnimate stays false. Without them, swiping is disabled, carousel
                    // is null and shouldAnimate follows newlyLogged.
                    _mainData.value = if (carouselItineraries.isNotEmpty()) {
                        swipeManager.enableSwipe()
                        MainItineraryData(
                            itineraryData,
                            bottomMenu,
                            carouselItineraries,
                            shouldSetGestureListener = true,
                            hasAnyGpsNotifications = itineraryData.hasAnyGpsNotifications,
                            askedForBackgroundLocationPermission = askedForBackgroundLocationPermission
                        )
                    } else {
                        swipeManager.disableSwipe()
                        MainItineraryData(
                            itineraryData,
                            bottomMenu,
                            shouldAnimate = newlyLogged,
                            hasAnyGpsNotifications = itineraryData.hasAnyGpsNotifications,
                            askedForBackgroundLocationPermission = askedForBackgroundLocationPermission
                        )
                    }
                    showPasscodeMessage(showPasscodeInfo, itineraryData, itineraryData.userData)
                    // Signals observers to rebuild the menu after the new mainData is in place.
                    reloadBottomMenu()
                },
                {
                    _errorEvents.value = Event(null to it)
                })
    }

    /**
     * Navigates to the journal for the stored itinerary, opened at the current day index computed
     * from its dates in milliseconds.
     */
    private fun loadInspirationInternal() {
        postsDisposable?.dispose()
        postsDisposable = mainRepository.getItinerary()
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe(
                {
                    val dayIndex = getDayNumber(it.departureDate * 1000, it.returnDate * 1000, it.mTimeZone)
                    _navigation.value = Event(Navigation.Journal(it.id, dayIndex))
                },
                {
                    _errorEvents.value = Event(null to it)
                })
    }

    /**
     * The when over WeatherState is used as an expression with no else branch, so every state must
     * be handled here; each maps to its forecast effect. Failure carries error_weather_loading.
     */
    fun loadWeather() {
        weatherDisposable?.dispose()
        weatherDisposable = mainRepository.getWeatherResult()
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe(
                { weather ->
                    _navigation.value = Event(
                        when (weather) {
                            WeatherState.NoLocation -> Navigation.ForecastEffect.NoForecast
                            is WeatherState.OneLocation -> Navigation.ForecastEffect.OneLocation(weather.forecast)
                            is WeatherState.ManyLocations -> Navigation.ForecastEffect.ManyLocations(
                                weather.forecasts,
                                weather.temperatureScale
                            )
                        }
                    )
                },
                {
                    _errorEvents.value = Event(R.string.error_weather_loading to it)
                })
    }

    /**
     * Does nothing while swiping is enabled. A stored parent id is switched to directly. Otherwise
     * the repository is asked: a found itinerary posts its ref number, and absence or an error
     * posts noItineraryEvents.
     */
    fun openParentItinerary() {
        if (!swipeManager.isSwipeEnabled) {
            if (parentItineraryId != null) {
                switchItinerary(parentItineraryId!!)
            } else {
                parentItineraryDisposable?.dispose()
                parentItineraryDisposable = galsatiaRepository.getParentItinerary()
                    .subscribeOn(schedulersProvider.ioScheduler)
                    .observeOn(schedulersProvider.mainScheduler)
                    .subscribe(
                        { result ->
                            val itinerary = result.value
                            if (itinerary != null) {
                                _refNumberEvents.value = itinerary.refNumber
                            } else {
                                _noItineraryEvents.value = Event(Unit)
                            }
                        },
                        {
                            _noItineraryEvents.value = Event(Unit)
                        })
            }
        }
    }

    /**
     * Order: refresh the session, register the download-progress and itinerary-update receivers,
     * load the unread count, then load main data as a new itinerary. The passcode message appears
     * when requested from settings or just logged in. Then a newly logged user gets the client
     * check, anyone else an unforced update check. Auto-opening data loads last unless already
     * done.
     */
    fun onStart(
        newChangeProgressReceiver: DownloadTaskManager.ProgressReceiver,
        itineraryUpdateReceiver: BroadcastReceiver,
        sendToken: Boolean
    ) {
        galsatiaRepository.refreshSession()
        registerReceivers(
            newChangeProgressReceiver to DownloadTaskManager.getFilter(),
            itineraryUpdateReceiver to MyFcmListenerService.itineraryUpdateFilter
        )
        loadFromRepository()
        loadMainData(true, sendToken, passcodeRequestedFromSettings || newlyLogged)
        if (newlyLogged) {
            checkClients(clientSelected)
        } else {
            checkForUpdates(false)
        }
        if (!didAutoopen) {
            loadAutoOpeningData()
        }
    }

    /**
     * Ignores events whose refCode differs from the stored itinerary's refNumber. A failed refresh
     * posts an error whose exception text is the error code. A successful one posts the refresh
     * result and reloads main data as an existing itinerary. doFinally resets refreshing to false
     * on every outcome, including a mismatch.
     */
    fun onRefreshEvent(event: ItineraryRefreshEvent, sendToken: Boolean) {
        refreshEventDisposable?.dispose()
        refreshEventDisposable = mainRepository.getItinerary()
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .doFinally {
                _refreshing.value = false
            }
            .subscribe(
                {
                    if (it.refNumber == event.refCode) {
                        if (!event.success) {
                            // Example: code 404 or 410 picks error_itinerary_not_recognised; 500
                            // gives a null message, so only the exception carries the code.
                            val message = if (event.errorCode == 404 || event.errorCode == 410) {
                                R.string.error_itinerary_not_recognised
                            } else {
                                null
                            }
                            _errorEvents.value = Event(message to Exception(event.errorCode.toString()))
                        } else {
                            if (firebaseTokenPending) {
                                if (sendToken) {
                                    sendFirebaseToken(it)
                                }
                                firebaseTokenPending = false
                            }
                            _itineraryRefreshEvents.value = Event(Effect.ItineraryRefreshResult(it))
                            // Uses the defaults isNewItinerary false and showPasscodeInfo false,
                            // so checkItineraryChanged compares against the previous data.
                            loadMainData(sendToken = sendToken)
                        }
                    }
                },
                {
                    _errorEvents.value = Event(null to it)
                })
    }

    /**
     * Posts the stored itinerary for an info display; failure carries no message resource.
     */
    fun refreshItinerary() {
        refreshItineraryDisposable?.dispose()
        refreshItineraryDisposable = mainRepository.getItinerary()
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe(
                {
                    _itineraryInfoEvents.value = Event(it)
                },
                {
                    _errorEvents.value = Event(null to it)
                })
    }

    /**
     * Sends the screen-view analytics event and rebuilds the menu only when an itinerary is
     * loaded. It signals itineraryChanged every time.
     */
    fun trackScreenView() {
        mainRepository.sendAnalyticsEvent(
            R.string.ga_event_category_screen_view,
            R.string.ga_main_activity_name
        )
        if (mainData.value?.itineraryData?.itinerary != null) {
            reloadBottomMenu()
        }
        _itineraryChanged.value = Event(Unit)
    }

    /**
     * Opens dailies only for a finished task, meaning progress exactly 100. An unknown id or
     * partial progress does nothing.
     */
    fun onDownloadFinished(taskId: Long) {
        val task = mainRepository.getDownloadTask(taskId)
        if (task != null && task.progress == 100) {
            showDailies(false)
        }
    }

    /**
     * The pair's second value lets messaging through regardless of its visibility window.
     * DESTINATION is hidden when a current nesting configuration exists and displayBookNow is
     * explicitly false. Every other case goes through isVisibleAt against one instant, taken once
     * so that all buttons share it.
     */
    fun getBottomMenuItems(
        itineraryData: ItineraryData,
        buttonsData: Pair<List<MenuButton>, Boolean>
    ): List<BottomMenuItem> {
        val now = DateTime().millis
        return buttonsData.first.filter { button ->
            if (button.segue == ButtonType.MESSAGING.segue && buttonsData.second) {
                true
            } else if (button.segue == ButtonType.DESTINATION.segue) {
                if (itineraryData.itinerary.hasCurrentNestingConfiguration()) {
                    // The comparison with false treats a null nesting or null flag as allowed,
                    // which then falls through to the visibility check.
                    if (itineraryData.nesting?.displayBookNow == false) {
                        false
                    } else {
                        isVisibleAt(button, itineraryData, now)
                    }
                } else {
                    isVisibleAt(button, itineraryData, now)
                }
            } else {
                isVisibleAt(button, itineraryData, now)
            }
        }.map { toViewModel(it, itineraryData.itinerary) }
    }

    /**
     * Disposes any earlier request first and then does nothing when mainData has no userData.
     */
    fun sendPasscodeRequest() {
        passcodeFormDisposable?.dispose()
        // Name and email default to empty strings. Dates are ISO-formatted in the itinerary time
        // zone (an empty string when none), or stay null when absent. destination defaults to
        // "Unknown".
        mainData.value?.itineraryData?.userData?.let { passcodeRequest ->
            val request = FormRequest(
                passcodeRequest.name ?: "",
                passcodeRequest.email ?: "",
                passcodeRequest.createdAt?.let {
                    DateFormats.getIsoDateFormat().format(
                        it,
                        mainData.value?.itineraryData?.itinerary?.mTimeZone.orEmpty()
                    )
                },
                passcodeRequest.updatedAt?.let {
                    DateFormats.getIsoDateFormat().format(
                        it,
                        mainData.value?.itineraryData?.itinerary?.mTimeZone.orEmpty()
                    )
                },
                mainData.value?.itineraryData?.itinerary?.destination ?: "Unknown"
            )
            passcodeFormDisposable = mainRepository.requestPasscode(request)
                .subscribeOn(schedulersProvider.ioScheduler)
                .observeOn(schedulersProvider.mainScheduler)
                .subscribe(
                    {
                        _messageResources.value = Event(R.string.main_passcode_requested)
                    },
                    {
                        _errorEvents.value = Event(R.string.error_passcode_request to it)
                    })
        }
    }

    /**
     * Only posts a signal; observers rebuild the menu. It is called after loadMainData and from
     * trackScreenView.
     */
    private fun reloadBottomMenu() {
        _reloadEvents.value = Event(Unit)
    }

    /**
     * refreshing mirrors the Boolean the repository emits; onRefreshEvent's doFinally later sets
     * it back to false.
     */
    fun checkForUpdates(force: Boolean) {
        updatesDisposable?.dispose()
        updatesDisposable = mainRepository.setItineraryNotificationsEnabled(force)
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe(
                {
                    _refreshing.value = it
                },
                {
                    _errorEvents.value = Event(null to it)
                })
    }

    /**
     * Each receiver is paired with its IntentFilter; unregisterReceivers undoes this.
     */
    private fun registerReceivers(vararg pairs: Pair<BroadcastReceiver, IntentFilter>) {
        mainRepository.registerReceivers(*pairs)
    }

    /**
     * passcodeLoading turns true on subscribe and false when the stream finishes on either path. A
     * false success flag posts nothing. An inspiration result opens the inspiration with a true
     * flag; any other success loads main data as a new itinerary, sending the token and no
     * passcode message.
     */
    fun requestPasscodeVerification(passcode: String) {
        passcodeVerificationDisposable?.dispose()
        passcodeVerificationDisposable = mainRepository.verifyPasscode(passcode)
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .doOnSubscribe {
                _passcodeLoading.value = true
            }
            .doFinally {
                _passcodeLoading.value = false
            }
            .subscribe(
                { (result, success) ->
                    if (success) {
                        if (result is LookupResult.InspirationLookupResult) {
                            _navigation.value = Event(Navigation.LoadInspiration(result.inspiration, true))
                        } else {
                            loadMainData(true, true, false)
                        }
                    }
                },
                { error ->
                    val message = when {
                        // Errors map to a message: already logged, 404 or 410 means not
                        // recognised, and anything else gets null.
                        error is ItineraryObservables.PasscodeAlreadyLoggedException ->
                            R.string.error_passcode_already_logged
                        error is GalsatiaApiException && (error.statusCode == 404 || error.statusCode == 410) ->
                            R.string.error_passcode_not_recognised
                        else -> null
                    }
                    _errorEvents.value = Event(message to error)
                })
    }

    /**
     * Clears settings only when building display is enabled; otherwise this does nothing.
     */
    fun refreshOnForeground() {
        if (galsatiaRepository.isShowBuildingsEnabled()) {
            galsatiaRepository.clearSettings()
        }
    }

    /**
     * Success is silent; only failure posts error_general_loading.
     */
    fun syncData() {
        syncDisposable?.dispose()
        syncDisposable = mainRepository.syncData()
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe(
                {

                },
                {
                    _errorEvents.value = Event(R.string.error_general_loading to it)
                })
    }

    /**
     * The lambda reads the destination when the repository invokes it, so it reflects mainData at
     * that moment, or null if nothing is loaded.
     */
    fun sendAnalyticsEventWithLabel(eventCategory: Int, eventLabel: Int) {
        mainRepository.sendAnalyticsEvent(eventCategory, eventLabel) {
            mainData.value?.itineraryData?.itinerary?.destination
        }
    }

    /**
     * The combined result of loadMainData's zip. Its component order must match the destructuring
     * in the subscriber. buttonsData holds the button list and the flag that lets messaging
     * through the filter.
     */
    data class LoadItineraryData(
        val itineraryData: ItineraryData,
        val buttonsData: Pair<List<MenuButton>, Boolean>,
        val carouselItineraries: List<CarouselItinerary>,
        val askedForBackgroundLocationPermission: Boolean
    )

    /**
     * parentItineraryId uses 0 for "no parent"; onSavedState maps that to null.
     */
    data class BundleData(
        val newlyLogged: Boolean,
        val dbUpgrade: Boolean,
        val parentItineraryId: Long,
        val didAutoopen: Boolean,
        val passcodeRequestedFromSettings: Boolean
    )

    /**
     * Restored through onRestoredState, where a parent id of 0 also means none.
     */
    data class SavedStateData(
        val parentItineraryId: Long,
        val didAutoopen: Boolean,
        val clientSelected: Boolean,
    )

    /**
     * carouselItineraries is null when no carousel exists. loadMainData sets
     * shouldSetGestureListener only in the carousel branch and shouldAnimate only in the other
     * branch.
     */
    data class MainItineraryData(
        val itineraryData: ItineraryData,
        val bottomMenu: List<BottomMenuItem>,
        val carouselItineraries: List<CarouselItinerary>? = null,
        val shouldAnimate: Boolean = false,
        val shouldSetGestureListener: Boolean = false,
        val hasAnyGpsNotifications: Boolean = false,
        val askedForBackgroundLocationPermission: Boolean = false
    )
}
