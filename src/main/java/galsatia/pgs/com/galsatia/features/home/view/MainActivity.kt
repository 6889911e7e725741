/*
 * MainActivity is the home screen for one itinerary. onCreate reads launch extras or restored
 * state and passes them to MainViewModel, then reacts to the view model's LiveData streams by
 * opening feature screens, showing dialogs and drawing the header, passcode panel, timer and
 * bottom menu. A second view model, SavedTripsViewModel, fills the left drawer with trips and
 * switches itineraries, which restarts this activity or opens an inspiration and then finishes.
 * The view model's swipe manager emits UP/MIDDLE/DOWN state changes that become drawer and
 * carousel animations here, and a fling detector created on the first render feeds touch gestures
 * back to it. Image subscriptions share one CompositeDisposable that onDestroy disposes, and the
 * download listener and broadcast receiver are handed to the view model in onCreate and handed
 * back for release in onDestroy.
 */
package galsatia.pgs.com.galsatia.features.home.view

import android.Manifest
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityOptions
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import ui.progress.ProgressDialog
import app.inject.repository.ItineraryData
import app.itinerary.state.UserData
import app.menu.buttons.addDownloadsForMenu
import app.network.connectivity.NetworkMonitor
import app.inspiration.event.ItineraryRefreshEvent
import app.inject.prefs.DownloadTaskManager
import app.browser.openUrl
import app.ui.adapter.BottomMenuAdapter
import app.ui.adapter.ClientsListAdapter
import app.animation.FrozenTimeTranslateAnimation
import app.gesture.DrawerSwipeListener
import app.gesture.FlingListener
import app.home.injection.Effect.Navigation
import app.maps.di.MapLauncher
import app.optional.Optional
import app.rx2.ErrorLoggingObserver
import app.rx2.ErrorLoggingSingleObserver
import app.util.EventObserver
import app.util.ScreenSize
import app.util.ViewModelFactory
import app.ui.viewutils.SimpleTextWatcher
import app.ui.dialog.DialogHelper
import app.ui.viewutils.hideKeyboard
import app.ui.toolbar.ScreenshotHelper
import app.ui.toolbar.ToolbarStyler
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.google.android.gms.common.GoogleApiAvailability
import com.galsatia.apps.redmountain.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import app.permissions.PermissionUtils
import galsatia.pgs.com.galsatia.components.bottommenu.BottomMenu
import galsatia.pgs.com.galsatia.components.bottommenu.MenuType
import galsatia.pgs.com.galsatia.components.drawer.DrawerAdapter
import galsatia.pgs.com.galsatia.components.services.downloaders.events.DownloadErrorEvent
import galsatia.pgs.com.galsatia.features.daily.view.DailyActivity
import galsatia.pgs.com.galsatia.features.directories.dailyactivities.view.DailyActivitiesListActivity
import galsatia.pgs.com.galsatia.features.directories.directory.view.DirectoryListActivity
import galsatia.pgs.com.galsatia.features.directories.vouchers.view.VouchersListActivity
import galsatia.pgs.com.galsatia.features.dnd.view.DoNotDisturbActivity
import galsatia.pgs.com.galsatia.features.documents.activity.DocumentsActivity
import galsatia.pgs.com.galsatia.features.documents.activity.MainPdfActivity
import galsatia.pgs.com.galsatia.features.faq.FaqTermsAboutActivity
import galsatia.pgs.com.galsatia.features.flights.view.list.FlightsActivity
import galsatia.pgs.com.galsatia.features.gallery.view.GalleryActivity
import galsatia.pgs.com.galsatia.features.home.view.custom.TimerView
import galsatia.pgs.com.galsatia.features.hotelinfo.HotelInfoActivity
import galsatia.pgs.com.galsatia.features.inspirations.view.activity.InspirationsActivity
import galsatia.pgs.com.galsatia.features.journals.view.activity.JournalActivity
import galsatia.pgs.com.galsatia.features.login.LoginActivity
import galsatia.pgs.com.galsatia.features.messages.MessagesActivity
import galsatia.pgs.com.galsatia.features.poilist.PoiListActivity
import galsatia.pgs.com.galsatia.features.settings.view.SettingsActivity
import galsatia.pgs.com.galsatia.features.summary.SummaryActivity
import galsatia.pgs.com.galsatia.features.trips.SavedTripsActivity
import galsatia.pgs.com.galsatia.features.trips.SavedTripsViewModel
import galsatia.pgs.com.galsatia.features.weather.view.activity.WeatherActivity
import galsatia.pgs.com.galsatia.features.weather.view.activity.WeatherItemActivity
import galsatia.pgs.com.galsatia.model.assets.Asset
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList
import java.util.TreeMap
import javax.inject.Inject
import kotlin.Pair

/**
 * Also serves as the left drawer's item click listener. Drawer item ids are string resource ids,
 * and onItemClick switches on them.
 */
class MainActivity : BaseActivity(), AdapterView.OnItemClickListener {

    /**
     * Created lazily through the injected factory. The first read happens in onCreate after
     * super.onCreate returns, so the factory has to be injected by then.
     */
    private val viewModel: MainViewModel by viewModels { viewModelInjectionFactory }
    /**
     * Provides the trip list shown in the left drawer and performs itinerary switches. Its results
     * arrive through the observers set up in registerObservers.
     */
    private val tripsViewModel: SavedTripsViewModel by viewModels { tripsViewModelInjectionFactory }

    @Inject
    internal lateinit var viewModelInjectionFactory: ViewModelFactory<MainViewModel>

    @Inject
    internal lateinit var tripsViewModelInjectionFactory: ViewModelFactory<SavedTripsViewModel>

    /**
     * Passed to addDownloadsForMenu whenever the bottom menu's download buttons are rebuilt.
     */
    @Inject
    internal lateinit var downloadTaskManager: DownloadTaskManager
    /**
     * Set to true by animateLayouts, saved in onSaveInstanceState and restored in onCreate. This
     * stops the entrance animation from running again after the activity is recreated.
     */
    private var animationFinished = false
    /**
     * Created the first time an itinerary with the right-drawer feature is rendered. It is added
     * to the DrawerLayout once and removed again in onDestroy.
     */
    private var drawerSwipeListener: DrawerSwipeListener? = null
    private var alertDialog: AlertDialog? = null
    private var loadingDialog: ProgressDialog? = null
    private var drawerAdapter: DrawerAdapter? = null

    private lateinit var compositeDisposable: CompositeDisposable
    /**
     * setupAnimationsLayout allocates ten slots but fills only indexes 0 to 5. animateLayouts
     * reads them by view position, and at most six views are queued.
     */
    private var translationAnimations: Array<FrozenTimeTranslateAnimation?>? = null
    private lateinit var gestureListener: FlingListener
    /**
     * Stays null until the first renderState call. dispatchTouchEvent skips gesture detection
     * while it is null.
     */
    private var touchInterceptor: GestureDetectorCompat? = null

    /**
     * itineraryId is read from the activity on every access, so the listener follows the value
     * that onCreate assigns. Each itinerary event rebuilds the download buttons in the bottom
     * menu.
     */
    private val downloadListener = object : DownloadTaskManager.ProgressReceiver() {
        override val itineraryId: Long get() = this@MainActivity.itineraryId

        override fun onItineraryEvent() {
            setupDownloadsButtons()
        }
    }

    /**
     * Reloads the main data only for broadcasts about the itinerary held by itineraryHolder.
     * Broadcasts about other itineraries are ignored.
     */
    private val itineraryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without the extra reads as 0, which is compared like any other id.
            if (intent.getLongExtra("INTENT_ITINERARY_ID", 0) == itineraryHolder.getItineraryId())
                viewModel.loadMainData(sendToken = isPlayServicesAvailable())
        }
    }

    /**
     * Starts empty. renderState replaces its items on every state update.
     */
    private val bottomMenuAdapter: BottomMenuAdapter = BottomMenuAdapter(emptyList())

    companion object {

        // With clearTop, NEW_TASK plus CLEAR_TASK replaces the whole task with this activity.
        // didAutoOpen is written only when it is non-null, so otherwise onCreate falls back to
        // false. options, when given, is passed as a bundle so the launch can use a scene
        // transition.
        fun start(context: Context, itineraryId: Long, newlyLogged: Boolean, clearTop: Boolean = false, passcodeRequestedFromSettings: Boolean = false, didAutoOpen: Boolean? = null, options: ActivityOptions? = null) {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("EXTRA_NEWLY_LOGGED", newlyLogged)
            intent.putExtra("PASSCODE_REQUESTED_FROM_SETTINGS", passcodeRequestedFromSettings)
            didAutoOpen?.let { intent.putExtra("DID_AUTOOPEN", it) }
            if (clearTop) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            BaseActivity.putItineraryId(intent, itineraryId)
            if (options != null) {
                context.startActivity(intent, options.toBundle())
            } else {
                context.startActivity(intent)
            }
        }

        // Records the parent itinerary id. onCreate forwards it to the view model, and
        // onBackPressed later asks the view model to open the parent.
        fun startWithParentItinerary(context: Context, itineraryId: Long, parentItineraryId: Long) {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("DO_REFRESH", false)
            intent.putExtra("PARENT_ITINERARY_ID", parentItineraryId)
            BaseActivity.putItineraryId(intent, itineraryId)
            context.startActivity(intent)
        }

        // Marks the launch with DB_UPGRADE. onCreate passes this flag to the view model in
        // BundleData together with EXTRA_NEWLY_LOGGED set to false.
        fun startAfterDbUpgrade(context: Context, itineraryId: Long) {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("EXTRA_NEWLY_LOGGED", false)
            intent.putExtra("DB_UPGRADE", true)
            BaseActivity.putItineraryId(intent, itineraryId)
            context.startActivity(intent)
        }
    }

    // Waits until the background view is measured, then requests the background image at its size.
    private fun setupLogoLayoutListener() {
        // The listener runs on every layout pass. It removes itself only after a pass in which the
        // image view has both a positive width and a positive height, so passes at zero size leave
        // it registered.
        findViewById<ImageView>(R.id.itinerary_bg_iv).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (findViewById<ImageView>(R.id.itinerary_bg_iv).width > 0 && findViewById<ImageView>(R.id.itinerary_bg_iv).height > 0) {
                    findViewById<ImageView>(R.id.itinerary_bg_iv).viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // The subscription is added to compositeDisposable in onSubscribe, so
                    // onDestroy cancels it if it is still running.
                    itineraryHolder.getItineraryImage().observeBackground(true, this@MainActivity)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : ErrorLoggingObserver<RequestBuilder<Drawable>>() {
                            override fun onNext(fileDrawableRequestBuilder: RequestBuilder<Drawable>) {
                                // Sizes the request to the measured view dimensions, which is why
                                // this code waits for layout first.
                                fileDrawableRequestBuilder.override(findViewById<ImageView>(R.id.itinerary_bg_iv).width, findViewById<ImageView>(R.id.itinerary_bg_iv).height)
                            }

                            override fun onSubscribe(d: Disposable) {
                                compositeDisposable.add(d)
                            }
                        })
                }
            }
        })
    }

    /**
     * setContentView must run before any findViewById call below. onCreate calls this method only
     * when the itinerary id is positive.
     */
    private fun setupViews() {
        setContentView(R.layout.activity_main)
        // The transparency setup is given the window and the root content frame.
        // applyContentMarginDrawer later reads TransparencyTool.topInset when it animates that
        // frame's margin.
        TransparencyTool.setupTransparency(this.window, findViewById<ConstraintLayout>(R.id.content_frame))
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        setupDrawerButton()
        findViewById<TimerView>(R.id.timerView).initTypefaces()

        // Exactly one of the two buttons is visible at a time. Non-blank text shows submit and
        // hides re-request, and blank or whitespace-only text does the reverse.
        findViewById<EditText>(R.id.main_passcode_edit_text).addTextChangedListener(object : SimpleTextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                findViewById<EditText>(R.id.main_passcode_edit_text).text?.let {
                    findViewById<TextView>(R.id.main_passcode_submit_button).visibility = if (it.isBlank()) View.GONE else View.VISIBLE
                    findViewById<TextView>(R.id.main_passcode_rerequest_button).visibility = if (it.isBlank()) View.VISIBLE else View.GONE
                }
            }
        })

        findViewById<TextView>(R.id.main_passcode_submit_button).setOnClickListener {
            hideKeyboard()
            // The code is sent exactly as typed, without trimming. The keyboard is hidden first so
            // the result is not hidden behind it.
            viewModel.requestPasscodeVerification(findViewById<EditText>(R.id.main_passcode_edit_text).text.toString())
        }
        findViewById<TextView>(R.id.main_passcode_rerequest_button).setOnClickListener {
            viewModel.sendPasscodeRequest()
        }

        findViewById<BottomMenu>(R.id.bottom_menu).apply {
            setupAdapter(bottomMenuAdapter)
        }
        setupDrawer()
    }

    /**
     * Wires the left drawer list, the toggle button and slide tracking, and then makes sure the
     * drawers start closed.
     */
    private fun setupDrawer() {
        LogUtils.logDebugForClass(MainActivity::class.java, "Init drawer")

        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                // Slides of any drawer except the right one are reported to the swipe manager as
                // drag progress. The right drawer is handled by drawerSwipeListener instead.
                if (drawerView.id != findViewById<View>(R.id.right_drawer).id) {
                    this@MainActivity.viewModel.swipeManager.onDragProgress(slideOffset)
                }
                super.onDrawerSlide(drawerView, slideOffset)
            }
        })

        // Toggles only the START (left) drawer. The right drawer is never opened from this button.
        findViewById<ImageView>(R.id.drawer_button).setOnClickListener {
            with(findViewById<DrawerLayout>(R.id.drawer_layout)) {
                if (!isDrawerOpen(GravityCompat.START)) {
                    openDrawer(GravityCompat.START)
                } else {
                    closeDrawer(GravityCompat.START)
                }
            }
        }

        // The adapter starts without trips. The tripsViewModel.trips observer later inserts them
        // as previous-itinerary rows.
        drawerAdapter = DrawerAdapter(this, false)
        findViewById<ListView>(R.id.left_drawer).adapter = drawerAdapter
        // Clicks are routed to this activity's onItemClick.
        findViewById<ListView>(R.id.left_drawer).onItemClickListener = this
        val buildDateHolder = findViewById<TextView>(R.id.buildDateHolder)
        val buildDate = ""
        if (buildDate.isNotEmpty()) {
            buildDateHolder.text = buildDate
        } else {
            buildDateHolder.visibility = View.GONE
        }
        // Closes every drawer immediately so the screen always starts with both drawers shut.
        closeDrawerNow()
    }

    private fun closeDrawerNow() {
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
    }

    /**
     * Runs on each itineraryChanged event. The background is cleared first so the previous
     * itinerary's image does not remain while the new one loads.
     */
    private fun loadItineraryImages() {
        findViewById<ImageView>(R.id.itinerary_bg_iv).setImageDrawable(null)
        itineraryHolder.getItineraryImage().observeBackground(false, this)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ErrorLoggingObserver<RequestBuilder<Drawable>>() {
                override fun onNext(fileDrawableRequestBuilder: RequestBuilder<Drawable>) {
                    // Each emitted request builder loads directly into the background view.
                    fileDrawableRequestBuilder.into(findViewById<ImageView>(R.id.itinerary_bg_iv))
                }

                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }
            })
        val metrics = ScreenSize.getDisplayMetrics(this)
        windowManager.defaultDisplay.getMetrics(metrics)
        itineraryHolder.getItineraryImage().observeLogo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ErrorLoggingSingleObserver<Optional<Asset>>() {
                // An Optional with no value clears the logo, so a previous itinerary's logo does
                // not stay on screen.
                override fun onSuccess(asset: Optional<Asset>) {
                    asset.value?.let {
                        Glide.with(this@MainActivity).load(it.url).into(findViewById<ImageView>(R.id.logo_image_view))
                    } ?: run {
                        findViewById<ImageView>(R.id.logo_image_view).setImageDrawable(null)
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }
            })
        // A second, size-bound background request is set up after the view has been measured.
        setupLogoLayoutListener()
    }

    /**
     * Called in onCreate before the itinerary id is checked, so the observers are registered even
     * on the path that finishes to login. All of them are bound to this activity's lifecycle.
     */
    private fun registerObservers() {
        // Turns each navigation action from the view model into an activity launch or a local
        // helper call. Dismiss does nothing.
        viewModel.navigation.observe(this, EventObserver { action ->
            when (action) {
                is Navigation.Summary -> SummaryActivity.start(this, action.itineraryId)
                is Navigation.Gallery -> {
                    openGallery(action.animate)
                }
                is Navigation.Daily -> {
                    openMainDaily(action.animate, action.itinerary, action.closestDay)
                }
                is Navigation.DocumentEffect -> {
                    handleDocumentAction(action)
                }
                is Navigation.Journal -> JournalActivity.start(this, action.itineraryId, action.closestDay)
                is Navigation.PoiList -> PoiListActivity.start(this, action.itineraryId)
                is Navigation.Map -> {
                    // Requires a download task on itineraryHolder. The !! throws a
                    // NullPointerException if none is present.
                    MapLauncher.openMap(this, itineraryHolder.getDownloadTask()!!, action.itinerary.id,
                        itineraryOperatorName = action.itinerary.refNumberPrefix)
                }
                is Navigation.Flights -> FlightsActivity.start(this, action.itineraryId)
                is Navigation.Directories -> DirectoryListActivity.launch(this, action.itineraryId)
                is Navigation.Vouchers -> VouchersListActivity.start(this, action.itineraryId)
                is Navigation.Activities -> DailyActivitiesListActivity.start(this, action.itineraryId)
                is Navigation.ForecastEffect -> {
                    handleWeatherAction(action)
                }
                is Navigation.LoadInspiration -> {
                    // A separate inspiration replaces the home screen: it is opened as main and
                    // this activity finishes. Otherwise it is stacked on top as a child.
                    if (action.isSeparate) {
                        InspirationsActivity.openAsMain(this, action.inspiration.referenceCode)
                        finish()
                    } else {
                        InspirationsActivity.openAsChild(this, action.inspiration.referenceCode)
                    }
                }
                is Navigation.HotelInfo -> HotelInfoActivity.launch(this, action.itineraryId)
                is Navigation.Messaging -> MessagesActivity.start(this)
                is Navigation.DoNotDisturb -> DoNotDisturbActivity.start(this, action.itineraryId)
                is Navigation.Back -> callSuperBackPressed()
                is Navigation.Dismiss -> Unit
            }
        })
        viewModel.unreadMessagesCount.observe(this, { count ->
            bottomMenuAdapter.updateBadge(count)
        })
        // true shows the refresh dialog through startRefresh. false hides the shared DialogHelper
        // refresh dialog.
        viewModel.refreshing.observe(this, { showRefresh ->
            if (showRefresh) {
                startRefresh()
            } else {
                DialogHelper.getOrCreate().hideRefreshDialog()
            }
        })
        // Every itinerary refresh checks whether a client still needs to be chosen.
        viewModel.itineraryRefreshEvents.observe(this, EventObserver { data ->
            checkClientSelection(data.itinerary)
        })
        viewModel.itineraryChanged.observe(this, EventObserver {
            loadItineraryImages()
        })
        viewModel.mainData.observe(this, { state -> renderState(state) })
        viewModel.clientSelectionEvents.observe(this, EventObserver { itinerary -> showClientDialog(itinerary) })
        viewModel.autoOpenEvents.observe(this, EventObserver { data -> InspirationsActivity.openAsChild(this, data.refCode, data.newlyLogged) })
        // Uses request code 9881, which onActivityResult handles the same way as 415.
        viewModel.openSavedTrips.observe(this, EventObserver {
            startActivityForResult(Intent(this, SavedTripsActivity::class.java), 9881)
        })
        viewModel.messageResources.observe(this, EventObserver {
            showErrorDialog(errorMessage = it)
        })
        // The first value is an optional string resource and the second is logged as the
        // exception. When the resource is null, the toast falls back to the general loading error.
        viewModel.errorEvents.observe(this, EventObserver {
            Toast.makeText(this, getString(it.first ?: R.string.error_general_loading), Toast.LENGTH_SHORT).show()
            LogUtils.logException(it.second)
        })
        viewModel.reloadEvents.observe(this, EventObserver {
            tripsViewModel.loadTrips()
        })
        viewModel.passcodeLoading.observe(this, { loading ->
            setLoading(loading)
        })
        // Closes the screen through the framework's back handling when the view model reports that
        // there is no itinerary.
        viewModel.noItineraryEvents.observe(this, {
            callSuperBackPressed()
        })

        // Opens the trip by reference code as a non-inspiration with no nesting configuration.
        viewModel.refNumberEvents.observe(this, { referenceCode ->
            tripsViewModel.openTrip(referenceCode, false, null)
        })

        // Each emission is a pair of previous state and new state, destructured and passed to
        // animateState.
        viewModel.swipeManager.getStateChanges().observe(this, { (prevState, newState) ->
            animateState(prevState, newState)
        })

        // Every trip becomes a drawer row whose id is menu_previous_itinerary, so onItemClick
        // sends all of them to tripsViewModel.openTrip.
        tripsViewModel.trips.observe(this, { result ->
            drawerAdapter?.insertItineraries(result.map {
                DrawerAdapter.DrawerItemModel(R.string.menu_previous_itinerary,
                    id = it.id,
                    refCode = it.referenceNumber,
                    label = it.title,
                    isInspiration = it.isInspiration,
                    nestingConfiguration = it.nestingConfiguration)
            })
        })

        // An id of -1 together with an empty refCode counts as a failed switch. Otherwise a valid
        // id takes precedence over refCode, and this activity finishes once the new screen has
        // been started.
        tripsViewModel.switchResult.observe(this, EventObserver {
            if (it.itineraryId == -1L && it.refCode.isEmpty()) {
                Toast.makeText(this, getString(R.string.error_itinerary_switch), Toast.LENGTH_SHORT).show()
                LogUtils.logException(Exception(getString(R.string.error_itinerary_switch)))
            } else {
                if (it.itineraryId != -1L)
                    // The new instance starts with didAutoOpen = true and with any transition
                    // options supplied by the switch result.
                    MainActivity.start(this, it.itineraryId, false, false, false, true, it.options)
                else if (it.refCode.isNotEmpty()) {
                    InspirationsActivity.openAsMain(this, it.refCode)
                }
                finish()
            }
        })

        tripsViewModel.errors.observe(this, EventObserver {
            Toast.makeText(this, getString(it.first), Toast.LENGTH_SHORT).show()
            LogUtils.logException(it.second)
        })
    }

    /**
     * The touch interceptor is created on the first call, even when the state has no itinerary
     * data yet. A state without itinerary data stops here and leaves the rest of the screen
     * unchanged.
     */
    private fun renderState(state: MainViewModel.MainItineraryData) {
        if (touchInterceptor == null) {
            gestureListener = FlingListener(viewModel.swipeManager::onScrollDirection)
            touchInterceptor = GestureDetectorCompat(this, gestureListener)
        }
        val itineraryData = state.itineraryData ?: return
        val itinerary = itineraryData.itinerary
        // Nested itineraries switch the carousel fragment into its background mode and make a tap
        // on it move the swipe state down.
        if (itinerary.hasCurrentNestingConfiguration()) {
            setupNestedFragmentView()
        }
        showRightDrawer(itinerary)
        updatePasscodeLayout(itinerary, itineraryData.userData)
        updateTimerView(itineraryData)
        // Replaces the whole item list and refreshes the entire adapter rather than individual
        // rows.
        bottomMenuAdapter.items = state.bottomMenu
        bottomMenuAdapter.notifyDataSetChanged()
        // Compares the total item width against the screen width to decide whether the scroll
        // onboarding is shown.
        applyContentMargin(state.bottomMenu.size)
        // Location permission is checked only when the state reports GPS notifications.
        if (state.hasAnyGpsNotifications) dispatchLocationPermission(state.askedForBackgroundLocationPermission)
        // Runs once per activity. animateLayouts sets animationFinished, so later renders skip the
        // entrance animation, the drawer slide-in and the move to MIDDLE.
        if (!animationFinished) {
            setupAnimationsLayout()
            animateDrawerIn()
            viewModel.swipeManager.moveToMiddle()
        }
    }

    /**
     * On Android 10 (Q) and later, fine and background location are requested in one call. Older
     * versions request fine location only. Request code 555 is the one checked in
     * onRequestPermissionsResult.
     */
    private fun requestLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION), 555)
        else ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 555)
    }

    /**
     * The fragment in carousel_fragment must be a CarouselFragment. The cast throws if it is
     * missing or of another type.
     */
    private fun setupNestedFragmentView() {
        (supportFragmentManager.findFragmentById(R.id.carousel_fragment) as CarouselFragment).apply {
            showCarouselBackground()
            setClickCallback { viewModel.swipeManager.move(MainSwipeManager.Direction.DOWN) }
        }
    }

    /**
     * While a previous alert is still showing, the new one is dropped rather than stacked, so only
     * the first of several quick errors is displayed.
     */
    private fun showErrorDialog(title: String? = null, @StringRes errorMessage: Int) {
        if (alertDialog != null && alertDialog!!.isShowing) {
            return
        }
        val builder = AlertDialog.Builder(this)
        builder.setMessage(errorMessage)
        builder.setPositiveButton(resources.getString(R.string.ok)) { _, _ -> alertDialog!!.dismiss() }
        if (!title.isNullOrEmpty()) builder.setTitle(title)
        alertDialog = builder.create()
        alertDialog!!.show()
    }

    private fun showBackgroundLocationDialog(): AlertDialog {
        val builder = AlertDialog.Builder(this)
        // The title is the activity's own title property.
        builder.setTitle(title)
        // The message is formatted with the app name, the itinerary's reference prefix (empty when
        // no data is loaded) and one instruction string chosen by API level: below Q, exactly Q,
        // or above Q.
        val showText = String.format(getString(R.string.background_location_usage_explanation), getString(R.string.app_name),
            viewModel.mainData.value?.itineraryData?.itinerary?.refNumberPrefix ?: "", when {
                Build.VERSION.SDK_INT < Build.VERSION_CODES.Q -> getString(R.string.background_location_api_below_29_instruction)
                Build.VERSION.SDK_INT == Build.VERSION_CODES.Q -> getString(R.string.background_location_api_29_instruction)
                else -> getString(R.string.background_location_api_above_29_instruction)
            })
        builder.setMessage(showText)
        // OK asks for the permission again through requestLocationPermission.
        builder.setPositiveButton(R.string.ok) { _, _ -> requestLocationPermission() }

        return builder.show()
    }

    /**
     * The dialog cannot be cancelled, and OK stays disabled until a client row is tapped, so the
     * user has to choose one.
     */
    private fun showClientDialog(itinerary: Itinerary) {
        val inflater = this.layoutInflater
        val view: View = inflater.inflate(R.layout.dialog_clients_list, null, false)
        val clients = itinerary.clients
        val adapter = ClientsListAdapter(ArrayList(clients), this)
        view.findViewById<ListView>(R.id.clientsListView).adapter = adapter

        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.select_client_dialog_title)
        builder.setCancelable(false)
        builder.setView(view)
        builder.setPositiveButton(R.string.ok) { _, _ ->
            val client = adapter.selectedClient
            itinerary.clientName = client.fullname
            findViewById<TextView>(R.id.submitView).text = itinerary.summary
            viewModel.updateItineraryName(itinerary.id, client.fullname)

            var friendlyName: String? = null
            // Looks up the first client whose fullname matches. If that client has no
            // friendlyName, the friendly-name dialog is opened next.
            for (client1 in clients) {
                if (client1.fullname == client.fullname) {
                    friendlyName = client1.friendlyName
                    break
                }
            }
            if (friendlyName == null)
                this@MainActivity.showFriendlyNameDialog(itinerary)
        }
        val dialog = builder.create()
        // Dialog buttons are available only once the dialog is showing, so OK is disabled from the
        // show listener.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = false
        }

        // Tapping a row marks it as selected, redraws the list, and enables and tints the OK
        // button.
        view.findViewById<ListView>(R.id.clientsListView).onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            adapter.setSelectedPosition(position)
            adapter.notifyDataSetChanged()

            val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            button.isEnabled = true
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this@MainActivity, R.color.accent_color))
        }
        dialog.show()
    }

    @SuppressLint("InflateParams")
    private fun showFriendlyNameDialog(itinerary: Itinerary) {
        val dialogView = layoutInflater.inflate(R.layout.dialog_friendly_name, null)
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        builder.setView(dialogView)
        builder.setTitle(getString(R.string.select_friendly_name_dialog_title))
        builder.setMessage(getString(R.string.select_friendly_name_message))
        builder.setNegativeButton(getString(R.string.skip), null)
        builder.setPositiveButton(getString(R.string.ok)) { _, _ ->
            val s = dialogView.findViewById<EditText>(R.id.editTextFriendlyName).text.toString()
            // Text is sent only when it is non-empty. The watcher below already keeps OK disabled
            // for blank input.
            if (s.isNotEmpty()) {
                viewModel.requestPasscode(itinerary.clientName, s, itinerary.refNumber, itinerary.id)
            }
        }
        val dialog = builder.create()
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = false
        }
        dialogView.findViewById<EditText>(R.id.editTextFriendlyName).addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) = Unit

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) = Unit

            override fun afterTextChanged(editable: Editable) {
                val s = editable.toString()
                // The trim predicate strips every character up to and including space, so input
                // made only of spaces or control characters keeps OK disabled and grey.
                if (s.trim { it <= ' ' }.isNotEmpty()) {
                    val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    button.isEnabled = true
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this@MainActivity, R.color.accent_color))
                } else {
                    val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    button.isEnabled = false
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.GRAY)
                }
            }
        })
        dialog.show()
    }

    /**
     * The new dialog is stored before dismissDialogs runs. That call therefore closes any showing
     * alertDialog and finds the fresh loading dialog not yet shown.
     */
    private fun showLoadingDialog(message: String) {
        loadingDialog = ProgressDialog(this, R.style.AppAlertDialogStyle).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setMessage(message)
        }
        dismissDialogs()
        loadingDialog!!.show()
    }

    private fun dismissDialogs() {
        alertDialog?.run { if (isShowing) dismiss() }
        loadingDialog?.run { if (isShowing) dismiss() }
    }

    /**
     * The refresh dialog is always shown on the UI thread, either directly or through
     * runOnUiThread when called from another thread.
     */
    private fun startRefresh() {
        LogUtils.logDebugForClass(MainActivity::class.java, "refresh started...")
        val isMainThread = Looper.myLooper() == Looper.getMainLooper()
        LogUtils.logInfo("displaying refresh dialog")
        if (isMainThread)
            checkForUpdates()
        else runOnUiThread { checkForUpdates() }
    }

    private fun checkForUpdates() {
        DialogHelper.getOrCreate().showRefreshDialog(getString(R.string.update_checking), this, false)
    }

    /**
     * screenWidth is a negative offset of 1.5 screen widths: for a 1080 px wide screen it is
     * -1620. Each queued animation is built with the delta 1620, lasts 500 ms and starts 500 ms
     * after the previous one, at offsets 2000, 2500, 3000, 3500, 4000 and 4500 ms.
     */
    private fun setupAnimationsLayout() {
        val metrics = DisplayMetrics()
        val display = windowManager.defaultDisplay
        display.getMetrics(metrics)
        val screenWidth = metrics.widthPixels * -1.5f

        translationAnimations = arrayOfNulls(10)
        var animationDelay = 2000
        for (x in 0..5) {
            translationAnimations!![x] = FrozenTimeTranslateAnimation(0.0f, -screenWidth, 0.0f, 0.0f)
            translationAnimations!![x]!!.duration = 500
            translationAnimations!![x]!!.startOffset = animationDelay.toLong()
            animationDelay += 500
        }
        animateLayouts(screenWidth)
    }

    /**
     * Shows the client picker when the itinerary has clients and either has no client name or has
     * a name that matches none of its clients. An itinerary without clients never shows it.
     */
    private fun checkClientSelection(itinerary: Itinerary) {
        if (TextUtils.isEmpty(itinerary.clientName) && !itinerary.clients.isEmpty()) {
            showClientDialog(itinerary)
            return
        }
        if (!TextUtils.isEmpty(itinerary.clientName) && !itinerary.clients.isEmpty()) {
            var found = false
            for (client in itinerary.clients) {
                if (client.fullname == itinerary.clientName) {
                    found = true
                    break
                }
            }
            if (!found) {
                showClientDialog(itinerary)
            }
        }
    }

    /**
     * The right drawer is shown only when isOperatorUserFeatureSbi is set. The swipe listener is
     * created once, and its lambda captures the itinerary passed on that first call.
     */
    private fun showRightDrawer(itinerary: Itinerary) {
        if (itinerary.isOperatorUserFeatureSbi) {
            findViewById<View>(R.id.right_drawer).visibility = View.VISIBLE
            if (drawerSwipeListener == null) {
                drawerSwipeListener = DrawerSwipeListener(findViewById(R.id.right_drawer), {
                    // For stay itineraries, a right-drawer swipe opens the gallery. All other
                    // types open the dailies.
                    if (itinerary.type == "stay") {
                        openGallery(true)
                    } else {
                        viewModel.showDailies(true)
                    }
                })
                findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(drawerSwipeListener!!)
            }
        } else {
            findViewById<View>(R.id.right_drawer).visibility = View.GONE
        }
    }

    /**
     * Applies to stay itineraries with user data and no current nesting. The summary is made
     * INVISIBLE so it keeps its space, and the passcode panel appears only when push and email are
     * enabled and mobile is not. Every other case hides the panel completely and shows the
     * summary.
     */
    private fun updatePasscodeLayout(itinerary: Itinerary, passcodeState: UserData?) {
        val isStay = itinerary.type == "stay"
        if (isStay && passcodeState != null && !itinerary.hasCurrentNestingConfiguration()) {
            findViewById<TextView>(R.id.submitView).visibility = View.INVISIBLE
            findViewById<View>(R.id.main_passcode_view).visibility = if (passcodeState.pushEnabled && passcodeState.emailEnabled && !passcodeState.mobileEnabled) View.VISIBLE else View.INVISIBLE
        } else {
            findViewById<View>(R.id.main_passcode_view).visibility = View.GONE
            findViewById<TextView>(R.id.submitView).visibility = View.VISIBLE
            findViewById<TextView>(R.id.submitView).text = itinerary.summary
        }
    }

    /**
     * Nested itineraries hide the timer. Stay itineraries with user data count down from createdAt
     * and updatedAt, using 0 for a missing value. Every other case counts down from the itinerary
     * and uses a click to report that the download has finished.
     */
    private fun updateTimerView(data: ItineraryData) {
        if (data.itinerary.hasCurrentNestingConfiguration()) {
            findViewById<TimerView>(R.id.timerView).visibility = View.GONE
        } else {
            if (data.itinerary.type == "stay" && data.userData != null) {
                findViewById<TimerView>(R.id.timerView).scheduleCountdown(Pair(data.userData!!.createdAt ?: 0L, data.userData!!.updatedAt ?: 0L), null)
            } else {
                findViewById<TimerView>(R.id.timerView).setOnClickListener { viewModel.onDownloadFinished(startItineraryId) }
                findViewById<TimerView>(R.id.timerView).startCountdown(data.itinerary)
            }
        }
    }

    /**
     * Keys are assigned as views.size at insertion time, which gives consecutive positions from 0
     * upward. Optional views shift every later view's position. Example: with the timer label
     * hidden and the passcode panel visible, the footer gets key 4 and starts at 4000 ms.
     */
    private fun animateLayouts(screenWidth: Float) {
        val views = TreeMap<Int, View>()
        views[views.size] = findViewById(R.id.logo_image_view)
        views[views.size] = findViewById(R.id.submitView)
        if (findViewById<TimerView>(R.id.timerView).isLabelVisible())
            views[views.size] = findViewById(R.id.timerView)
        if (findViewById<View>(R.id.main_passcode_view).visibility == View.VISIBLE)
            views[views.size] = findViewById(R.id.main_passcode_view)
        views[views.size] = findViewById(R.id.bottom_menu)
        views[views.size] = findViewById(R.id.footer_panel)

        // translationX is set before the animation starts so each view begins off screen. The
        // listener is given the view itself.
        views.forEach { (key, value) ->
            value.translationX = screenWidth
            translationAnimations!![key]?.setAnimationListener(TranslationResetListener(value))
            value.startAnimation(translationAnimations!![key])
        }

        // Set as soon as the animations are scheduled, not when they end.
        animationFinished = true
    }

    /**
     * While the swipe manager is animating, touches skip the gesture detector. A gesture the
     * detector consumes never reaches the child views.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (!viewModel.swipeManager.isAnimating()) {
            if (touchInterceptor?.onTouchEvent(event) == true) {
                return true
            }
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * Back first closes an open left drawer, then tries to collapse the swipe state, and only then
     * asks the view model to open the parent itinerary. The framework's back handling is reached
     * only through callSuperBackPressed.
     */
    override fun onBackPressed() {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else if (!viewModel.swipeManager.tryCollapse()) {
            viewModel.openParentItinerary()
        }
    }

    override fun requestWindowFeatures() {
        // Content transitions let the ActivityOptions passed to start animate the launch. The
        // framework requires this feature request before content is set.
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
    }

    /**
     * A restored bundle wins over the launch intent, and its keys match those written in
     * onSaveInstanceState. A missing parent id reads as 0.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState != null) {
            animationFinished = savedInstanceState.getBoolean("INSTANCE_ANIMATION_FINISHED")
            viewModel.onRestoredState(MainViewModel.SavedStateData(savedInstanceState.getLong("PARENT_ITINERARY_ID"),
                savedInstanceState.getBoolean("DID_AUTOOPEN"),
                savedInstanceState.getBoolean("INSTANCE_CLIENT_SELECTED")))
        } else {
            viewModel.onSavedState(MainViewModel.BundleData(intent.getBooleanExtra("EXTRA_NEWLY_LOGGED", false),
                intent.getBooleanExtra("DB_UPGRADE", false), intent.getLongExtra("PARENT_ITINERARY_ID", 0),
                intent.getBooleanExtra("DID_AUTOOPEN", false),
                intent.getBooleanExtra("PASSCODE_REQUESTED_FROM_SETTINGS", false)))
        }
        itineraryId = startItineraryId
        registerObservers()
        // Created before the itinerary id is checked, so onDestroy can dispose it even when this
        // method finishes to login.
        compositeDisposable = CompositeDisposable()
        // A non-positive id sends the user to login and skips view setup. Because finish is called
        // in onCreate, the framework goes straight to onDestroy without calling onStart or
        // onResume, both of which read views inflated by setupViews.
        if (itineraryId <= 0) {
            LoginActivity.startLogin(this)
            finish()
        } else {
            setupViews()
            // Hands the download listener and itinerary receiver to the view model. They are
            // handed back to unregisterReceivers in onDestroy.
            viewModel.onStart(downloadListener, itineraryReceiver, isPlayServicesAvailable())
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        compositeDisposable.dispose()
        viewModel.unregisterReceivers(downloadListener, itineraryReceiver)

        // The listener exists only if showRightDrawer created it, and the right drawer is inflated
        // in that case.
        if (drawerSwipeListener != null)
            findViewById<DrawerLayout>(R.id.drawer_layout).removeDrawerListener(drawerSwipeListener!!)
        drawerSwipeListener = null
    }

    /**
     * Runs on the main thread. Network errors show a short toast, out-of-memory errors show a
     * dialog with a title, and any other type shows the general loading dialog. In every case the
     * download buttons are rebuilt.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadError(errorEvent: DownloadErrorEvent) {
        when (errorEvent.errorType) {
            DownloadErrorEvent.ErrorType.NETWORK -> Toast.makeText(this, R.string.error_network, Toast.LENGTH_SHORT).show()
            DownloadErrorEvent.ErrorType.OUT_OF_MEMORY -> showErrorDialog(getString(R.string.error_out_of_memory_title), R.string.error_out_of_memory_message)
            else -> showErrorDialog(errorMessage = R.string.error_general_loading)
        }
        setupDownloadsButtons()
    }

    /**
     * Called from onResume, from download progress events and after download errors, so the menu
     * reflects the current download state.
     */
    private fun setupDownloadsButtons() {
        addDownloadsForMenu(itineraryHolder, downloadTaskManager, MenuType.MAIN, bottomMenuAdapter)
    }

    /**
     * The row's id is compared against string resource ids. Ids that match no case just close the
     * drawer.
     */
    override fun onItemClick(adapterView: AdapterView<*>, view: View, position: Int, id: Long) {
        when (id.toInt()) {
            R.string.menu_load_new -> LoginActivity.startLoginForResult(this, true)
            R.string.menu_view_all -> {
                viewModel.viewAllTrips()
                closeDrawerNow()
            }
            R.string.menu_about_us -> {
                closeDrawerNow()
                FaqTermsAboutActivity.startAbout(this)
            }
            // Without a network connection only a toast is shown. A manual refresh also sends an
            // analytics event.
            R.string.menu_refresh -> {
                if (NetworkMonitor.isConnected()) {
                    LogUtils.logDebugForClass(MainActivity::class.java, "refreshing after click from drawer")
                    viewModel.checkForUpdates(true)
                    viewModel.sendAnalyticsEventWithLabel(R.string.ga_event_category_refresh, R.string.ga_event_action_refresh_itinerary_manual)
                } else Toast.makeText(this, getString(R.string.error_network), Toast.LENGTH_SHORT).show()
                closeDrawerNow()
            }
            R.string.menu_faq -> {
                closeDrawerNow()
                FaqTermsAboutActivity.startFaq(this)
            }
            R.string.menu_terms -> {
                closeDrawerNow()
                FaqTermsAboutActivity.startTerms(this)
            }
            R.string.menu_privacy_policy -> {
                closeDrawerNow()
                FaqTermsAboutActivity.startPrivacyPolicy(this)
            }
            R.string.menu_settings -> {
                SettingsActivity.start(this)
                closeDrawerNow()
            }
            R.string.menu_previous_itinerary -> {
                val itineraryData = adapterView.adapter.getItem(position) as DrawerAdapter.DrawerItemModel
                // Rows without a refCode only close the drawer. Otherwise the trip is opened with
                // its inspiration flag and nesting configuration.
                itineraryData.refCode?.let { tripsViewModel.openTrip(it, itineraryData.isInspiration, itineraryData.nestingConfiguration) }
                closeDrawerNow()
            }
            else -> closeDrawerNow()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onItineraryRefreshEvent(event: ItineraryRefreshEvent) {
        // isPlayServicesAvailable may show a resolution dialog or finish the activity as a side
        // effect of this call.
        viewModel.onRefreshEvent(event, isPlayServicesAvailable())
    }

    override fun onPause() {
        super.onPause()
        // The shared refresh dialog is hidden whenever the screen pauses, so it does not remain
        // over other activities.
        DialogHelper.getOrCreate().hideRefreshDialog()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 555) {
            // all() returns true for an empty array, so a request that returns no results also
            // leads to syncData.
            if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                viewModel.syncData()
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                viewModel.stopServices()
                showBackgroundLocationDialog()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // supportActionBar is set in setupViews. The toolbar style depends on whether a selected
        // (parent) itinerary exists.
        ToolbarStyler.setupMainToolbar(supportActionBar!!, findViewById<Toolbar>(R.id.toolbar), viewModel.getSelectedItinerary() == null)
        setupDownloadsButtons()
        viewModel.trackScreenView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The parent id is written only when one is selected. Otherwise onCreate reads 0 after
        // restoration.
        viewModel.getSelectedItinerary()?.let { parentItineraryId -> outState.putLong("PARENT_ITINERARY_ID", parentItineraryId) }
        outState.putBoolean("DID_AUTOOPEN", viewModel.didAutoopen)
        outState.putBoolean("INSTANCE_ANIMATION_FINISHED", animationFinished)
        outState.putBoolean("INSTANCE_CLIENT_SELECTED", viewModel.clientSelected)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        // Shows the scroll arrow based on the content frame's current width.
        findViewById<BottomMenu>(R.id.bottom_menu).showArrowIfScrollable(findViewById<ConstraintLayout>(R.id.content_frame).width, true)
    }

    override fun onStop() {
        super.onStop()
        // Resets the bottom menu to its first item each time the screen stops.
        findViewById<RecyclerView>(R.id.bottomMenuRecycler).scrollToPosition(0)
    }

    /**
     * Animates the drawer layout's Y between its layout top and bottom over 300 ms. With toFront =
     * true it slides from the bottom up to the top. The animator is returned already started.
     */
    private fun animateDrawer(toFront: Boolean): ObjectAnimator {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        val from: Int = if (toFront) drawerLayout.bottom else drawerLayout.top
        val to: Int = if (toFront) drawerLayout.top else drawerLayout.bottom
        val posAnimator = ObjectAnimator.ofFloat(findViewById<DrawerLayout>(R.id.drawer_layout), View.Y, from.toFloat(), to.toFloat())
        posAnimator.duration = 300L

        posAnimator.start()
        return posAnimator
    }

    /**
     * Only the previous state picks the animation, except when leaving MIDDLE. Leaving UP slides
     * the drawer in with the given delay (0 by default, overriding animateDrawerIn's 1000), and
     * leaving DOWN brings the drawer back and hides the carousel. Going from MIDDLE to UP slides
     * the drawer out, and from MIDDLE to DOWN drops the drawer and shows the carousel.
     */
    private fun animateState(prevState: MainSwipeManager.State, currentState: MainSwipeManager.State, delay: Long = 0) {
        when (prevState) {
            MainSwipeManager.State.UP -> animateDrawerIn(delay)
            MainSwipeManager.State.DOWN -> {
                animateDrawer(true)
                (supportFragmentManager.findFragmentById(R.id.carousel_fragment) as CarouselFragment).hideCarousel()
            }
            MainSwipeManager.State.MIDDLE -> {
                when (currentState) {
                    MainSwipeManager.State.UP -> animateDrawerOut()
                    MainSwipeManager.State.DOWN -> {
                        animateDrawer(false)
                        (supportFragmentManager.findFragmentById(R.id.carousel_fragment) as CarouselFragment).showCarousel()
                    }
                    else -> {}
                }
            }
            else -> {}
        }
    }

    /**
     * Runs only while the drawer's top margin is 0, so repeated calls do not restart it. The
     * margin grows from 0 to home_main_card_margin over 300 ms: with a 40 px dimension it is 20 px
     * halfway through. The content frame's margin animates over 150 ms with the same delay.
     */
    private fun animateDrawerIn(delay: Long = 1000L) {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        val params = drawerLayout.layoutParams as FrameLayout.LayoutParams
        if (params.topMargin != 0) {
            return
        }
        val animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                val localParams = findViewById<DrawerLayout>(R.id.drawer_layout).layoutParams as FrameLayout.LayoutParams
                localParams.topMargin = (resources.getDimensionPixelSize(R.dimen.home_main_card_margin) * interpolatedTime).toInt()
                findViewById<DrawerLayout>(R.id.drawer_layout).layoutParams = localParams
            }
        }
        animation.duration = 300L
        animation.startOffset = delay
        drawerLayout.startAnimation(animation)

        val marginAnimation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                applyContentMarginDrawer(interpolatedTime, true)
            }
        }
        marginAnimation.duration = 150L
        marginAnimation.startOffset = delay
        findViewById<ConstraintLayout>(R.id.content_frame).startAnimation(marginAnimation)
    }

    /**
     * The reverse of animateDrawerIn, with no guard and no delay: the margin shrinks from the full
     * dimension to 0 over 150 ms while the content frame's margin runs back the other way.
     */
    private fun animateDrawerOut() {
        val animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
                val localParams = drawerLayout.layoutParams as FrameLayout.LayoutParams
                localParams.topMargin = resources.getDimensionPixelSize(R.dimen.home_main_card_margin) - (resources.getDimensionPixelSize(R.dimen.home_main_card_margin) * interpolatedTime).toInt()
                findViewById<DrawerLayout>(R.id.drawer_layout).layoutParams = localParams
            }
        }
        animation.duration = 150L
        findViewById<DrawerLayout>(R.id.drawer_layout).startAnimation(animation)

        val marginAnimation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                applyContentMarginDrawer(interpolatedTime, false)
            }
        }
        marginAnimation.duration = 150L
        findViewById<ConstraintLayout>(R.id.content_frame).startAnimation(marginAnimation)
    }

    /**
     * Moving in takes the margin from 0 to -inset, and moving out takes it from -inset back to 0.
     * With an inset of 60, both directions give -30 at an interpolated time of 0.5.
     */
    private fun applyContentMarginDrawer(interpolatedTime: Float, animateIn: Boolean) {
        val parentLayout = findViewById<ConstraintLayout>(R.id.content_frame)
        val params = parentLayout.layoutParams as DrawerLayout.LayoutParams
        val transparencyHeight = TransparencyTool.topInset
        params.topMargin = if (animateIn) -((transparencyHeight * interpolatedTime).toInt()) else ((transparencyHeight * interpolatedTime).toInt()) - transparencyHeight
        findViewById<ConstraintLayout>(R.id.content_frame).layoutParams = params
    }

    private fun handleDocumentAction(actionContent: Navigation.DocumentEffect) {
        when (actionContent) {
            is Navigation.DocumentEffect.PdfDocument -> {
                // PDF documents require an asset. The !! throws if the asset is null.
                MainPdfActivity.start(this,
                    actionContent.document.name,
                    actionContent.document.asset!!.fileName,
                    actionContent.document.asset!!.localPath)
            }
            is Navigation.DocumentEffect.WebPageDocument -> {
                openUrl(actionContent.document.webpageUrl, actionContent.document.name)
            }
            is Navigation.DocumentEffect.Documents -> {
                DocumentsActivity.start(this, itineraryId, actionContent.category)
            }
        }
    }

    private fun handleWeatherAction(data: Navigation.ForecastEffect) {
        // When no forecast is available, a dialog is shown. One location opens its detail screen
        // directly, and several locations open the list with the given temperature scale.
        when (data) {
            is Navigation.ForecastEffect.NoForecast -> {
                DialogHelper.getOrCreate().showAlertDialog(getString(R.string.weather_outdated_title), getString(R.string.weather_outdated_message),
                    getString(R.string.ok), null, this)
            }
            is Navigation.ForecastEffect.OneLocation -> {
                WeatherItemActivity.launch(this, data.forecast.locationId, data.forecast.cityName, itineraryId)
            }
            is Navigation.ForecastEffect.ManyLocations -> {
                WeatherActivity.start(this, itineraryId, ArrayList(data.forecasts), data.temperatureScale)
            }
        }
    }

    /**
     * closeDrawer receives the navigation action's animate flag.
     */
    private fun openMainDaily(closeDrawer: Boolean, itinerary: Itinerary, itemId: Int) {
        DailyActivity.start(this, itinerary.id, itemId, null, itinerary.isHideDays)
        if (closeDrawer) closeDrawerWithTransition()
    }

    private fun openGallery(closeDrawer: Boolean) {
        GalleryActivity.start(this, itineraryId)
        if (closeDrawer) closeDrawerWithTransition()
    }

    private fun closeDrawerWithTransition() {
        // Applies to the activity that was just started, so it has to follow the startActivity
        // call in the caller. The right drawer is then closed.
        overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out)

        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(findViewById<View>(R.id.right_drawer))
    }

    /**
     * Turning loading off dismisses the alert dialog as well as the loading dialog.
     */
    private fun setLoading(loading: Boolean) {
        if (loading) {
            showLoadingDialog(getString(R.string.loading))
        } else {
            dismissDialogs()
        }
    }

    /**
     * Does nothing if location permission is already held. On Q and later, the first check shows
     * the explanation dialog, whose OK requests the permission. Later checks act only when the
     * system advises a rationale, and then stop services before showing the dialog. Older versions
     * request the permission directly.
     */
    private fun dispatchLocationPermission(checkRationale: Boolean) {
        if (!PermissionUtils.hasLocationPermission(this@MainActivity)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (!checkRationale) {
                    showBackgroundLocationDialog()
                } else if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    viewModel.stopServices()
                    showBackgroundLocationDialog()
                }
            } else requestLocationPermission()
        }
    }

    /**
     * Lets observers and callbacks reach the framework's back handling without going through this
     * class's onBackPressed.
     */
    private fun callSuperBackPressed() {
        super.onBackPressed()
    }

    // Shows the menu onboarding when the bottom menu items do not fit the screen width.
    private fun applyContentMargin(count: Int) {
        val metrics = DisplayMetrics()
        val display = windowManager.defaultDisplay
        display.getMetrics(metrics)
        // Total width needed by the menu items. Example: with six items and a 90 px item width,
        // 540 px fits on a 1080 px screen, so the onboarding is hidden.
        val menuItemWidth: Float = count * (resources.getDimension(R.dimen.bottom_menu_item_width))
        // A width of 0 from the display metrics skips the comparison and hides the onboarding.
        if (metrics.widthPixels != 0 && menuItemWidth > metrics.widthPixels) {
            viewModel.setupBottomMenuScrollHandler(findViewById<BottomMenu>(R.id.bottom_menu))
            viewModel.setupSwipe(findViewById<ConstraintLayout>(R.id.onboardingContainer), findViewById<Button>(R.id.onboardingConfirmButton))
        } else {
            findViewById<ConstraintLayout>(R.id.onboardingContainer).visibility = View.GONE
        }
    }

    /**
     * 0 is the library's success code. A resolvable error shows the library's resolution dialog,
     * and any other error logs and finishes this activity. Both failure paths return false, and
     * because this method is called from onCreate, the receiver and refresh events, each call can
     * show a dialog.
     */
    private fun isPlayServicesAvailable(): Boolean {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this)
        if (resultCode != 0) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                googleApiAvailability.getErrorDialog(this, resultCode, 9000)?.show()
            } else {
                LogUtils.logException(Exception("this device do not support Play Services"))
                finish()
            }
            return false
        }
        return true
    }

    private fun setupDrawerButton() {
        // A transparent scrim leaves the content visible behind an open drawer.
        findViewById<DrawerLayout>(R.id.drawer_layout).setScrimColor(Color.TRANSPARENT)
        // The layout must contain the share button. Without it, setup fails right away with
        // IllegalStateException.
        val shareButton = findViewById<ImageView>(R.id.share_button) ?: throw IllegalStateException("No share BTN")
        shareButton.setOnClickListener {
            ScreenshotHelper.shareActivityScreenshot(this, getString(R.string.home))
            viewModel.sendAnalyticsEventWithLabel(R.string.ga_event_category_share, R.string.ga_event_action_share_main_activity)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Handles request codes 415 and 9881 only when the result is OK. Other results go straight
        // to the framework.
        if ((requestCode == 415 || requestCode == 9881) && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (!LoginActivity.isInspiration(data)) {
                    val newItineraryId = LoginActivity.getItineraryId(data)
                    // A valid id restarts this screen for that itinerary. -1 clears the itinerary
                    // holder and opens login instead.
                    if (newItineraryId != -1L) {
                        val newlyLogged = LoginActivity.isFirstLoad(data)
                        start(this, newItineraryId, newlyLogged, false)
                    } else {
                        itineraryHolder.clear()
                        LogUtils.logWarningForClass(MainActivity::class.java, "wrong itineraryId, starting login activity")
                        startActivity(Intent(this, LoginActivity::class.java))
                    }
                } else {
                    val referenceCode = LoginActivity.getInspirationRefCode(data)
                    if (referenceCode != null) {
                        InspirationsActivity.openAsMain(this, referenceCode)
                        LogUtils.logInfo("OPENED FROM MAINACTIVITY RESULT")
                    }
                }
                // Finishes in every branch that had result data, including an inspiration result
                // without a reference code. A null intent only logs a warning and keeps this
                // screen.
                finish()
            } else {
                LogUtils.logWarningForClass(MainActivity::class.java, "no result data")
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
