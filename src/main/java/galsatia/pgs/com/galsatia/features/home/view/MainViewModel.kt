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
import shared.android.app.core.components.menu.MenuButtonData
import app.inspiration.event.ItineraryRefreshEvent
import app.inject.prefs.ProgressReceiver
import shared.android.app.core.components.receivers.progress.ProgressReceiverFilter
import app.buttons.DateFormats
import app.buttons.DateTimeFormats
import shared.android.app.core.components.repository.PasscodeResult
import app.inject.repository.ItineraryData
import app.itinerary.state.AutoOpeningData
import shared.android.app.core.components.repository.main.model.PasscodeRequestData
import app.itinerary.state.WeatherState
import app.home.injection.AutoOpening
import shared.android.app.core.features.home.main.model.ItineraryRefreshed
import app.home.injection.Navigation
import shared.android.app.core.notifications.NotificationTimestamps
import app.util.DailyUtils
import app.util.Event
import shared.android.app.core.utils.MenuButtonUtils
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

class MainViewModel(
    private val schedulersProvider: SchedulerProvider,
    private val mainRepository: MainRepository,
    private val galsatiaRepository: GalsatiaRepository)
    : ViewModel() {

    // Flags
    private var newlyLogged = false
    private var firebaseTokenPending = false
    private var parentItineraryId: Long? = null
    var didAutoopen = false
        private set
    private var passcodeRequestedFromSettings = false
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

    private val _navigation = MutableLiveData<Event<Navigation>>()
    private val _unreadMessagesCount = MutableLiveData<Int>()
    private val _reloadEvents = MutableLiveData<Event<Unit>>()
    private val _refreshing = MutableLiveData<Boolean>()
    private val _itineraryRefreshEvents = MutableLiveData<Event<ItineraryRefreshed>>()
    private val _itineraryChanged = MutableLiveData<Event<Unit>>()
    private val _mainData = MutableLiveData<MainItineraryData>()
    private val _clientSelectionEvents = MutableLiveData<Event<Itinerary>>()
    private val _autoOpenEvents = MutableLiveData<Event<AutoOpening>>()
    private val _itineraryInfoEvents = MutableLiveData<Event<Itinerary>>()
    private val _messageResources = MutableLiveData<Event<Int>>()
    private val _errorEvents = MutableLiveData<Event<Pair<Int?, Throwable>>>()
    private val _passcodeLoading = MutableLiveData<Boolean>()
    private val _noItineraryEvents = MutableLiveData<Event<Unit>>()
    private val _refNumberEvents = MutableLiveData<String>()
    val swipeManager = MainSwipeManager()

    val navigation: LiveData<Event<Navigation>> get() = _navigation
    val unreadMessagesCount: LiveData<Int> get() = _unreadMessagesCount
    val reloadEvents: LiveData<Event<Unit>> get() = _reloadEvents
    val refreshing: LiveData<Boolean> get() = _refreshing
    val itineraryRefreshEvents: LiveData<Event<ItineraryRefreshed>> get() = _itineraryRefreshEvents
    val itineraryChanged: LiveData<Event<Unit>> get() = _itineraryChanged
    val mainData: LiveData<MainItineraryData> get() = _mainData
    val clientSelectionEvents: LiveData<Event<Itinerary>> get() = _clientSelectionEvents
    val autoOpenEvents: LiveData<Event<AutoOpening>> get() = _autoOpenEvents
    val itineraryInfoEvents: LiveData<Event<Itinerary>> get() = _itineraryInfoEvents
    val messageResources: LiveData<Event<Int>> get() = _messageResources
    val errorEvents: LiveData<Event<Pair<Int?, Throwable>>> get() = _errorEvents
    val passcodeLoading: LiveData<Boolean> get() = _passcodeLoading
    val noItineraryEvents: LiveData<Event<Unit>> get() = _noItineraryEvents
    val refNumberEvents: LiveData<String> get() = _refNumberEvents

    /**
     * The mapped LiveData is never observed, so this block never runs as written; navigation side
     * effects here have no effect on the flags.
     */
    init {
        navigation.map {
            if (it.peekContent() is Navigation.Inspiration) {
                setSkipped(true)
            }
            setParent(null)
        }
    }

    fun setParent(id: Long?) {
        parentItineraryId = id
    }

    fun setSkipped(shouldSkip: Boolean) {
        this.didAutoopen = shouldSkip
    }

    fun setAnimate(animate: Boolean) {
        clientSelected = animate
    }

    fun getSelectedItinerary(): Long? {
        return parentItineraryId
    }

    private fun showPasscodeFlow(data: AutoOpeningData) {
        // Guards against showing the auto-open flow twice; the flag is set before the event so a
        // second call in the same session is ignored.
        if (!didAutoopen) {
            didAutoopen = true
            // The reference number comes from the last loaded main data and is null if
            // loadMainData has not completed yet.
            val refNumber = mainData.value?.itineraryData?.itinerary?.refNumber
            _autoOpenEvents.value = Event(
                AutoOpening(
                    data.id,
                    refNumber,
                    newlyLogged
                )
            )
        }
    }

    fun stopServices() {
        mainRepository.stopServices()
    }

    fun checkClients(isClientSelected: Boolean) {
        clientsDisposable?.dispose()
        clientsDisposable = mainRepository.getCurrentItinerary()
            .subscribeOn(schedulersProvider.getIoScheduler())
            .observeOn(schedulersProvider.getMainScheduler())
            .subscribe(
                {
                    // Client selection is offered only when the itinerary has at least one client
                    // and none has been chosen yet.
                    if (it?.clients != null && it.clients.isNotEmpty() && !isClientSelected) {
                        _clientSelectionEvents.value = Event(it)
                    }
                },
                {
                    _errorEvents.value = Event(null to it)
                })
    }

    private fun checkItineraryChanged(isNewItinerary: Boolean, itineraryData: ItineraryData) {
        val current = mainData.value?.itineraryData?.itinerary
        // For an existing itinerary a change is reported only when the update time or background
        // URL differs; a new itinerary, or no prior data, always reports a change.
        if (!isNewItinerary && current != null) {
            if (current.updatedAt != itineraryData.itinerary.updatedAt ||
                current.backgroundUrl != itineraryData.itinerary.backgroundUrl
            ) {
                _itineraryChanged.value = Event(Unit)
            }
        } else {
            _itineraryChanged.value = Event(Unit)
        }
    }

    private fun getTimeZoneFor(data: AutoOpeningData) {
        val notification = data.notification
        if (notification != null) {
            val autoOpenTime = NotificationTimestamps.getAutoOpenTime(notification, data.itinerary, data.userLocation)
            // A null or non-positive auto-open time means auto opening is not scheduled, so
            // nothing happens.
            if (autoOpenTime != null && autoOpenTime > 0L) {
                val now = LocalDateTime.now().toDate()
                // Auto opening fires only once the current time is past the computed auto-open
                // time and the itinerary has an auto-open setting.
                if (now.time > autoOpenTime && data.itinerary.autoOpen != null) {
                    LogUtils.info(
                        MainViewModel::class.java,
                        "Auto opening started."
                    )
                    // An openedAt of -1 marks a notification not yet opened; it is stamped and
                    // persisted first, and the passcode flow is shown only after that save
                    // completes.
                    if (notification.openedAt == -1L) {
                        saveNotificationData(data)
                    } else {
                        showPasscodeFlow(data)
                    }
                }
            }
        }
    }

    fun loadFromRepository() {
        unreadMessagesDisposable?.dispose()
        unreadMessagesDisposable = galsatiaRepository.getUnreadMessageCount()
            .subscribeOn(schedulersProvider.getIoScheduler())
            .observeOn(schedulersProvider.getMainScheduler())
            .subscribe(
                {
                    _unreadMessagesCount.value = it
                },
                {
                    _errorEvents.value = Event(null to it)
                })
    }

    private fun showPasscodeMessage(
        show: Boolean,
        itineraryData: ItineraryData,
        passcodeRequest: PasscodeRequestData?
    ) {
        if (show) {
            val request = itineraryData.passcodeRequest
            // Only "stay" itineraries show the passcode request result
            if (request != null && request.isPasscodeRequestEnabled && itineraryData.itinerary.type == "stay" &&
                passcodeRequest != null && !passcodeRequest.hasPasscode
            ) {
                _messageResources.value = Event(
                    if (passcodeRequest.isRequested) R.string.main_passcode_requested
                    else R.string.main_passcode_not_requested
                )
            }
        }
    }

    fun setupBottomMenuScrollHandler(bottomMenu: BottomMenu) {
        if (galsatiaRepository.isShowBuildingsEnabled() && bottomMenu.scrollListener == null) {
            // The listener clears itself before loading the selection, so the POI selection is
            // requested on the first scroll only.
            bottomMenu.scrollListener = {
                bottomMenu.scrollListener = null
                galsatiaRepository.getPoiSelection()
            }
        }
    }

    fun setupSwipe(view: View, button: View) {
        val satelliteMap = galsatiaRepository.isSatelliteMapEnabled()
        view.visibility = if (satelliteMap) View.VISIBLE else View.GONE

        if (satelliteMap) {
            button.setOnClickListener {
                view.visibility = View.GONE
            }
        }
    }

    fun switchItinerary(itineraryId: Long) {
        switchItineraryDisposable?.dispose()
        switchItineraryDisposable = galsatiaRepository.selectItinerary(itineraryId, null, true)
            .subscribeOn(schedulersProvider.getIoScheduler())
            .observeOn(schedulersProvider.getMainScheduler())
            .subscribe(
                {
                    _navigation.value = Event(Navigation.Back)
                },
                {
                    _errorEvents.value = Event(R.string.error_itinerary_switch to it)
                })
    }

    private fun toViewModel(button: MenuButton, itinerary: Itinerary): BottomMenuItem {
        // Messaging is built separately because it carries the unread count read at build time; a
        // later count change needs a menu rebuild.
        if (button.type == ButtonType.MESSAGING.label) {
            return BottomMenuItem.Messaging(
                button.label,
                mainRepository.getInternalFilePath(button.iconId),
                unreadMessagesCount.value ?: 0
            ) {
                _navigation.value = Event(Navigation.Messaging)
            }
        }
        // Summary, daily, POI list, flights, hotel info and do-not-disturb start in the Disabled
        // state; the rest use the default state.
        val (type, state, onClick) = when (button.type) {
            ButtonType.SUMMARY.label -> {
                MenuButtonData(ButtonType.SUMMARY, ButtonState.Disabled) {
                    _navigation.value = Event(Navigation.Summary(itinerary.id))
                }
            }
            ButtonType.GALLERY.label -> {
                MenuButtonData(ButtonType.GALLERY) {
                    _navigation.value = Event(Navigation.Gallery(false))
                }
            }
            ButtonType.DAILY.label -> {
                MenuButtonData(ButtonType.DAILY, ButtonState.Disabled) {
                    showDailies(false)
                }
            }
            ButtonType.TRAVEL.label -> {
                MenuButtonData(ButtonType.TRAVEL) {
                    showDocuments(itinerary.id, "TRAVEL_DOC")
                }
            }
            ButtonType.DESTINATION.label -> {
                MenuButtonData(ButtonType.DESTINATION) {
                    showDocuments(itinerary.id, "DESTINATION_DOC")
                }
            }
            ButtonType.POSTS.label -> {
                MenuButtonData(ButtonType.POSTS) {
                    loadInspirationInternal()
                }
            }
            ButtonType.POI_LIST.label -> {
                MenuButtonData(ButtonType.POI_LIST, ButtonState.Disabled) {
                    _navigation.value = Event(Navigation.PoiList(itinerary.id))
                }
            }
            ButtonType.MAP.label -> {
                MenuButtonData(ButtonType.MAP) {
                    _navigation.value = Event(Navigation.Map(itinerary))
                }
            }
            ButtonType.WEATHER.label -> {
                MenuButtonData(ButtonType.WEATHER) {
                    loadWeather()
                }
            }
            ButtonType.FLIGHTS.label -> {
                MenuButtonData(ButtonType.FLIGHTS, ButtonState.Disabled) {
                    _navigation.value = Event(Navigation.Flights(itinerary.id))
                }
            }
            ButtonType.INSPIRATION.label -> {
                MenuButtonData(ButtonType.INSPIRATION) {
                    loadInspiration()
                }
            }
            ButtonType.DIRECTORY.label -> {
                MenuButtonData(ButtonType.DIRECTORY) {
                    _navigation.value = Event(Navigation.Directories(itinerary.id))
                }
            }
            ButtonType.VOUCHERS.label -> {
                MenuButtonData(ButtonType.VOUCHERS) {
                    _navigation.value = Event(Navigation.Vouchers(itinerary.id))
                }
            }
            ButtonType.ACTIVITIES.label -> {
                MenuButtonData(ButtonType.ACTIVITIES) {
                    _navigation.value = Event(Navigation.Activities(itinerary.id))
                }
            }
            ButtonType.HOTEL_INFO.label -> {
                MenuButtonData(ButtonType.HOTEL_INFO, ButtonState.Disabled) {
                    _navigation.value = Event(Navigation.HotelInfo(itinerary.id))
                }
            }
            ButtonType.DO_NOT_DISTURB.label -> {
                MenuButtonData(ButtonType.DO_NOT_DISTURB, ButtonState.Disabled) {
                    _navigation.value = Event(Navigation.DoNotDisturb(itinerary.id))
                }
            }
            else -> {
                // Unknown button types become OTHER with a no-op click so an unrecognised server
                // type cannot crash the menu.
                MenuButtonData(ButtonType.OTHER) { }
            }
        }
        return BottomMenuItem.Button(
            type,
            button.label,
            mainRepository.getInternalFilePath(button.iconId),
            state,
            onClick
        )
    }

    fun unregisterReceivers(vararg receivers: BroadcastReceiver) {
        mainRepository.unregisterReceivers(*receivers)
    }

    /**
     * Returns null when the notification is null, in which case nothing is saved and the passcode
     * flow is not shown.
     */
    private fun saveNotificationData(data: AutoOpeningData): Unit? = data.notification?.let { notification ->
        notification.openedAt = Date().time
        notification.isOpened = true
        notificationDataDisposable?.dispose()
        notificationDataDisposable = mainRepository.updateNotification(notification)
            .subscribeOn(schedulersProvider.getIoScheduler())
            .observeOn(schedulersProvider.getMainScheduler())
            .subscribe {
                showPasscodeFlow(data)
            }
    }

    fun requestPasscode(clientName: String, name: String, refNumber: String, itineraryId: Long) {
        requestPasscodeDisposable?.dispose()
        requestPasscodeDisposable = mainRepository.addClient(clientName, name, refNumber, itineraryId)
            .subscribeOn(schedulersProvider.getIoScheduler())
            .observeOn(schedulersProvider.getMainScheduler())
            .subscribe(
                {

                },
                {
                    _errorEvents.value = Event(R.string.error_name_update to it)
                }
            )
    }

    fun updateItineraryName(itineraryId: Long, name: String) {
        updateItineraryNameDisposable?.dispose()
        updateItineraryNameDisposable = mainRepository.updateItineraryName(itineraryId, name)
            .subscribeOn(schedulersProvider.getIoScheduler())
            .observeOn(schedulersProvider.getMainScheduler())
            .subscribe(
                {
                    setAnimate(true)
                },
                {
                    _errorEvents.value = Event(R.string.error_name_update to it)
                }
            )
    }

    private fun sendFirebaseToken(itinerary: Itinerary) {
        firebaseTokenDisposable?.dispose()
        firebaseTokenDisposable = galsatiaRepository.subscribeNotifications(
            itinerary.refNumber,
            itinerary.leadName,
            itinerary.travelerName
        )
            .subscribeOn(schedulersProvider.getIoScheduler())
            .observeOn(schedulersProvider.getMainScheduler())
            .subscribe(
                {

                },
                {
                    _errorEvents.value = Event(R.string.error_firebase_token_send to it)
                }
            )
    }

    fun onSavedState(bundleData: BundleData) {
        newlyLogged = bundleData.newlyLogged
        // Zero stands for "no parent itinerary" in the saved bundle and is mapped back to null.
        parentItineraryId = bundleData.parentItineraryId.takeIf { it != 0L }
        didAutoopen = bundleData.didAutoopen
        passcodeRequestedFromSettings = bundleData.passcodeRequestedFromSettings
    }

    fun onRestoredState(savedStateData: SavedStateData) {
        // Same convention as onSavedState: a stored zero means no parent itinerary.
        parentItineraryId = savedStateData.parentItineraryId.takeIf { it != 0L }
        didAutoopen = savedStateData.didAutoopen
        clientSelected = savedStateData.clientSelected
    }

    fun loadAutoOpeningData() {
        autoOpeningDisposable?.dispose()
        autoOpeningDisposable = mainRepository.getAutoOpeningData()
            .subscribeOn(schedulersProvider.getIoScheduler())
            .observeOn(schedulersProvider.getMainScheduler())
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
     * Every subscription is disposed so no callback writes LiveData after the ViewModel is
     * cleared.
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

    override fun onCleared() {
        super.onCleared()
        disposeAll()
    }

    fun showDailies(needFilterButton: Boolean) {
        dailiesDisposable?.dispose()
        dailiesDisposable = mainRepository.getItinerary2()
            .subscribeOn(schedulersProvider.getIoScheduler())
            .observeOn(schedulersProvider.getMainScheduler())
            .subscribe(
                { (hasDailies, itinerary) ->
                    if (hasDailies) {
                        // Start and end dates are stored in seconds and multiplied by 1000 to get
                        // milliseconds, e.g. 1700000000 s becomes 1700000000000 ms.
                        val dayIndex = DailyUtils.getDayIndex(
                            itinerary.startDate * 1000,
                            itinerary.endDate * 1000,
                            itinerary.timeZone
                        )
                        _navigation.value = Event(Navigation.Dailies(needFilterButton, itinerary, dayIndex))
                    } else {
                        _errorEvents.value = Event(null to Exception("No dailies for itinerary"))
                    }
                },
                {
                    _errorEvents.value = Event(null to it)
                })
    }

    private fun showDocuments(itineraryId: Long, type: String) {
        documentsDisposable?.dispose()
        documentsDisposable = mainRepository.fetchDocuments(itineraryId, type)
            .subscribeOn(schedulersProvider.getIoScheduler())
            .observeOn(schedulersProvider.getMainScheduler())
            .subscribe(
                { documents ->
                    if (documents.isEmpty()) {
                        _errorEvents.value = Event(null to Exception("Documents btn clicked but there are no documents."))
                    } else if (documents.size == 1) {
                        // A downloaded local file is preferred over the web page when both exist.
                        if (!documents[0].asset?.localPath.isNullOrEmpty()) {
                            _navigation.value = Event(Navigation.Documents.Local(documents[0]))
                        } else if (!documents[0].webPageUrl.isNullOrEmpty()) {
                            _navigation.value = Event(Navigation.Documents.WebPage(documents[0]))
                        } else {
                            _errorEvents.value =
                                Event(null to Exception("Document asset/localPath and webPageUrl are null."))
                        }
                    } else {
                        _navigation.value = Event(Navigation.Documents.Multiple(type))
                    }
                },
                {
                    _errorEvents.value = Event(null to it)
                })
    }

    private fun loadInspiration() {
        inspirationDisposable?.dispose()
        inspirationDisposable = mainRepository.getInspirations()
            .subscribeOn(schedulersProvider.getIoScheduler())
            .observeOn(schedulersProvider.getMainScheduler())
            .subscribe(
                { result ->
                    val inspiration = result.value
                    // An inspiration with null content counts as not found.
                    if (inspiration != null && inspiration.content != null) {
                        _navigation.value = Event(Navigation.Inspiration(inspiration))
                    } else {
                        _errorEvents.value = Event(null to Exception("Inspiration not found"))
                    }
                },
                {
                    _errorEvents.value = Event(null to it)
                })
    }

    fun loadMainData(isNewItinerary: Boolean = false, sendToken: Boolean, showPasscodeInfo: Boolean = false) {
        loadMainDataDisposable?.dispose()
        // Buttons, carousel itineraries and the permission flag are loaded together; any one
        // failing fails the whole load and no main data is published.
        loadMainDataDisposable = mainRepository.getItineraryData()
            .flatMap { itineraryData ->
                Singles.zip(
                    galsatiaRepository.getButtons(itineraryData.itinerary.id),
                    galsatiaRepository.getCarouselItineraries(itineraryData.itinerary),
                    mainRepository.hasAskedForBackgroundLocationPermission()
                ).map { (buttonsData, carouselItineraries, askedForBackgroundLocationPermission) ->
                    LoadItineraryData(
                        itineraryData,
                        buttonsData,
                        carouselItineraries,
                        askedForBackgroundLocationPermission
                    )
                }
            }
            .subscribeOn(schedulersProvider.getIoScheduler())
            .observeOn(schedulersProvider.getMainScheduler())
            .subscribe(
                { (itineraryData, buttonsData, carouselItineraries, askedForBackgroundLocationPermission) ->
                    if (isNewItinerary) {
                        galsatiaRepository.setCurrentRefNumber(itineraryData.itinerary.refNumber)
                        if (sendToken) {
                            sendFirebaseToken(itineraryData.itinerary)
                        }
                    }
                    // Must run before _mainData is replaced, because it compares against the
                    // previous value.
                    checkItineraryChanged(isNewItinerary, itineraryData)
                    val bottomMenu = getBottomMenuItems(itineraryData, buttonsData)
                    // A non-empty carousel enables swiping and the gesture listener; otherwise
                    // swiping is disabled and the newly-logged flag drives the animation.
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
                    showPasscodeMessage(showPasscodeInfo, itineraryData, itineraryData.passcodeRequest)
                    // Reload is signalled after _mainData is set so observers rebuild the menu
                    // from the new data.
                    reloadBottomMenu()
                },
                {
                    _errorEvents.value = Event(null to it)
                })
    }

    private fun loadInspirationInternal() {
        postsDisposable?.dispose()
        postsDisposable = mainRepository.getCurrentItinerary()
            .subscribeOn(schedulersProvider.getIoScheduler())
            .observeOn(schedulersProvider.getMainScheduler())
            .subscribe(
                {
                    // Dates converted from seconds to milliseconds as in showDailies.
                    val dayIndex = DailyUtils.getDayIndex(it.startDate * 1000, it.endDate * 1000, it.timeZone)
                    _navigation.value = Event(Navigation.Posts(it.id, dayIndex))
                },
                {
                    _errorEvents.value = Event(null to it)
                })
    }

    fun loadWeather() {
        weatherDisposable?.dispose()
        weatherDisposable = mainRepository.getWeather()
            .subscribeOn(schedulersProvider.getIoScheduler())
            .observeOn(schedulersProvider.getMainScheduler())
            .subscribe(
                { weather ->
                    _navigation.value = Event(
                        when (weather) {
                            WeatherState.NoData -> Navigation.Weather.NoData
                            is WeatherState.Single -> Navigation.Weather.Single(weather.forecast)
                            is WeatherState.Multiple -> Navigation.Weather.Multiple(
                                weather.forecasts,
                                weather.locationName
                            )
                        }
                    )
                },
                {
                    _errorEvents.value = Event(R.string.error_weather_loading to it)
                })
    }

    fun openParentItinerary() {
        // Parent navigation is possible only when swiping is off, i.e. when the last load found no
        // carousel itineraries.
        if (!swipeManager.isSwipeEnabled) {
            if (parentItineraryId != null) {
                // A known parent id switches directly; otherwise the parent is looked up and its
                // reference number is emitted, or a no-itinerary event when none exists or the
                // lookup fails.
                switchItinerary(parentItineraryId!!)
            } else {
                parentItineraryDisposable?.dispose()
                parentItineraryDisposable = galsatiaRepository.getParentItinerary()
                    .subscribeOn(schedulersProvider.getIoScheduler())
                    .observeOn(schedulersProvider.getMainScheduler())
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

    fun onStart(
        newChangeProgressReceiver: ProgressReceiver,
        itineraryUpdateReceiver: BroadcastReceiver,
        sendToken: Boolean
    ) {
        galsatiaRepository.refreshSession()
        registerReceivers(
            newChangeProgressReceiver to ProgressReceiverFilter.create(),
            itineraryUpdateReceiver to MyFcmListenerService.ITINERARY_UPDATE_FILTER
        )
        loadFromRepository()
        // Passcode information is shown after login or after a request started from settings.
        loadMainData(true, sendToken, passcodeRequestedFromSettings || newlyLogged)
        // After a fresh login clients are checked instead of checking for updates.
        if (newlyLogged) {
            checkClients(clientSelected)
        } else {
            checkForUpdates(false)
        }
        // Auto-open data is loaded only while the auto-open flow has not yet run in this session.
        if (!didAutoopen) {
            loadAutoOpeningData()
        }
    }

    fun onRefreshEvent(event: ItineraryRefreshEvent, sendToken: Boolean) {
        refreshEventDisposable?.dispose()
        refreshEventDisposable = mainRepository.getCurrentItinerary()
            .subscribeOn(schedulersProvider.getIoScheduler())
            .observeOn(schedulersProvider.getMainScheduler())
            .doFinally {
                _refreshing.value = false
            }
            .subscribe(
                {
                    // Refresh events for a different itinerary than the current one are ignored.
                    if (it.refNumber == event.refNumber) {
                        if (!event.isSuccess) {
                            // 404 and 410 mean the itinerary is unknown to the server and get a
                            // specific message; other failure codes carry no message.
                            val message = if (event.code == 404 || event.code == 410) {
                                R.string.error_itinerary_not_recognised
                            } else {
                                null
                            }
                            _errorEvents.value = Event(message to Exception(event.code.toString()))
                        } else {
                            // A pending token is sent at most once; the flag clears even when
                            // sending is not allowed.
                            if (firebaseTokenPending) {
                                if (sendToken) {
                                    sendFirebaseToken(it)
                                }
                                firebaseTokenPending = false
                            }
                            _itineraryRefreshEvents.value = Event(ItineraryRefreshed(it))
                            // A successful refresh reloads main data as an existing itinerary, so
                            // only real changes trigger a change event.
                            loadMainData(sendToken = sendToken)
                        }
                    }
                },
                {
                    _errorEvents.value = Event(null to it)
                })
    }

    fun refreshItinerary() {
        refreshItineraryDisposable?.dispose()
        refreshItineraryDisposable = mainRepository.getCurrentItinerary()
            .subscribeOn(schedulersProvider.getIoScheduler())
            .observeOn(schedulersProvider.getMainScheduler())
            .subscribe(
                {
                    _itineraryInfoEvents.value = Event(it)
                },
                {
                    _errorEvents.value = Event(null to it)
                })
    }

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

    fun onDownloadFinished(taskId: Long) {
        val task = mainRepository.getDownloadTask(taskId)
        // Dailies open only when the download reports 100 percent progress; unknown task ids are
        // ignored.
        if (task != null && task.progress == 100) {
            showDailies(false)
        }
    }

    fun getBottomMenuItems(
        itineraryData: ItineraryData,
        buttonsData: Pair<List<MenuButton>, Boolean>
    ): List<BottomMenuItem> {
        // One timestamp is taken so all buttons are judged against the same instant.
        val now = DateTime().millis
        return buttonsData.first.filter { button ->
            if (button.type == ButtonType.MESSAGING.label && buttonsData.second) {
                true
            } else if (button.type == ButtonType.DESTINATION.label) {
                // For nested itineraries the destination button is hidden only when the nesting
                // config explicitly disables it; a null config falls back to normal visibility.
                if (itineraryData.itinerary.isNested) {
                    if (itineraryData.nestingConfig?.showDestination == false) {
                        false
                    } else {
                        MenuButtonUtils.isVisible(button, itineraryData, now)
                    }
                } else {
                    MenuButtonUtils.isVisible(button, itineraryData, now)
                }
            } else {
                MenuButtonUtils.isVisible(button, itineraryData, now)
            }
        }.map { toViewModel(it, itineraryData.itinerary) }
    }

    fun sendPasscodeRequest() {
        passcodeFormDisposable?.dispose()
        // Nothing is sent when there is no loaded passcode request, though any previous request is
        // still disposed.
        mainData.value?.itineraryData?.passcodeRequest?.let { passcodeRequest ->
            val request = FormRequest(
                passcodeRequest.email ?: "",
                passcodeRequest.name ?: "",
                passcodeRequest.arrivalDate?.let {
                    DateTimeFormats.format(
                        DateFormats.requestFormatter,
                        it,
                        mainData.value?.itineraryData?.itinerary?.timeZone
                    )
                },
                passcodeRequest.departureDate?.let {
                    DateTimeFormats.format(
                        DateFormats.requestFormatter,
                        it,
                        mainData.value?.itineraryData?.itinerary?.timeZone
                    )
                },
                mainData.value?.itineraryData?.itinerary?.title ?: "Unknown"
            )
            passcodeFormDisposable = mainRepository.sendPasscodeForm(request)
                .subscribeOn(schedulersProvider.getIoScheduler())
                .observeOn(schedulersProvider.getMainScheduler())
                .subscribe(
                    {
                        _messageResources.value = Event(R.string.main_passcode_requested)
                    },
                    {
                        _errorEvents.value = Event(R.string.error_passcode_request to it)
                    })
        }
    }

    private fun reloadBottomMenu() {
        _reloadEvents.value = Event(Unit)
    }

    fun checkForUpdates(force: Boolean) {
        updatesDisposable?.dispose()
        updatesDisposable = mainRepository.checkForUpdates(force)
            .subscribeOn(schedulersProvider.getIoScheduler())
            .observeOn(schedulersProvider.getMainScheduler())
            .subscribe(
                {
                    _refreshing.value = it
                },
                {
                    _errorEvents.value = Event(null to it)
                })
    }

    private fun registerReceivers(vararg pairs: Pair<BroadcastReceiver, IntentFilter>) {
        mainRepository.registerReceivers(*pairs)
    }

    fun requestPasscodeVerification(passcode: String) {
        passcodeVerificationDisposable?.dispose()
        passcodeVerificationDisposable = mainRepository.verifyPasscode(passcode)
            .subscribeOn(schedulersProvider.getIoScheduler())
            .observeOn(schedulersProvider.getMainScheduler())
            .doOnSubscribe {
                _passcodeLoading.value = true
            }
            .doFinally {
                _passcodeLoading.value = false
            }
            .subscribe(
                { (result, success) ->
                    if (success) {
                        if (result is PasscodeResult.InspirationFound) {
                            _navigation.value = Event(Navigation.Inspiration(result.inspiration, true))
                        } else {
                            // A passcode that unlocks an itinerary reloads it as new and sends the
                            // push token.
                            loadMainData(true, true, false)
                        }
                    }
                },
                { error ->
                    val message = when {
                        error is ItineraryObservables.PasscodeAlreadyLoggedException ->
                            R.string.error_passcode_already_logged
                        // 404 and 410 mean the passcode is not recognised; other errors carry no
                        // message.
                        error is GalsatiaApiException && (error.code == 404 || error.code == 410) ->
                            R.string.error_passcode_not_recognised
                        else -> null
                    }
                    _errorEvents.value = Event(message to error)
                })
    }

    fun refreshOnForeground() {
        // Settings are cleared on foreground only when buildings display is enabled.
        if (galsatiaRepository.isShowBuildingsEnabled()) {
            galsatiaRepository.clearSettings()
        }
    }

    fun syncData() {
        syncDisposable?.dispose()
        syncDisposable = mainRepository.syncData()
            .subscribeOn(schedulersProvider.getIoScheduler())
            .observeOn(schedulersProvider.getMainScheduler())
            .subscribe(
                {

                },
                {
                    _errorEvents.value = Event(R.string.error_general_loading to it)
                })
    }

    fun sendAnalyticsEventWithLabel(eventCategory: Int, eventLabel: Int) {
        mainRepository.sendAnalyticsEvent(eventCategory, eventLabel) {
            mainData.value?.itineraryData?.itinerary?.title
        }
    }

    data class LoadItineraryData(
        val itineraryData: ItineraryData,
        val buttonsData: Pair<List<MenuButton>, Boolean>,
        val carouselItineraries: List<CarouselItinerary>,
        val askedForBackgroundLocationPermission: Boolean
    )

    data class BundleData(
        val newlyLogged: Boolean,
        val dbUpgrade: Boolean,
        val parentItineraryId: Long,
        val didAutoopen: Boolean,
        val passcodeRequestedFromSettings: Boolean
    )

    data class SavedStateData(
        val parentItineraryId: Long,
        val didAutoopen: Boolean,
        val clientSelected: Boolean,
    )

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
