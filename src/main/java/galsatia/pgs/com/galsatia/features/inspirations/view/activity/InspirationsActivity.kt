/*
 * Shows one inspiration, picked by the reference code in its launch intent, as a pager of overlay
 * pages with a horizontal name bar above it. The companion builds the intents that open the
 * screen, either nested above other screens or as the root of a new task, and the PendingIntent
 * that notifications use. onCreate loads the inspiration from the local database and chooses the
 * child or home layout. It then fills the pager and name bar from an overlay stream and, on the
 * home layout only, sets up the drawer of saved trips. EventBus events from the overlay fragments
 * and the name bar move the pager and keep the name bar centred. A disposable container created in
 * onCreate and cleared in onDestroy holds every subscription that touches the views.
 */
package galsatia.pgs.com.galsatia.features.inspirations.view.activity

import android.app.Activity
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.navigation.NavigationView
import com.galsatia.apps.redmountain.R
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import galsatia.pgs.com.galsatia.components.drawer.DrawerAdapter
import app.cache.itinerary.InspirationHolder
import app.network.connectivity.NetworkMonitor
import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository
import app.inject.services.DownloadServiceStarter
import app.inspiration.event.InspirationUpdateEvent
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.features.faq.FaqTermsAboutActivity
import galsatia.pgs.com.galsatia.features.home.view.MainActivity
import galsatia.pgs.com.galsatia.features.inspirations.events.EndOfListEvent
import app.inspirations.model.NameBarEvent
import galsatia.pgs.com.galsatia.features.inspirations.model.Overlay
import galsatia.pgs.com.galsatia.features.inspirations.namesbar.CenteringRecyclerView
import app.namebar.ui.NameBarAdapter
import app.namebar.ui.NameBarItem
import app.inspirations.overlay.pager.OverlayPagerAdapter
import galsatia.pgs.com.galsatia.features.inspirations.view.custom.NonSwipeableViewPager
import galsatia.pgs.com.galsatia.features.inspirations.view.fragment.OverlayFragment
import galsatia.pgs.com.galsatia.features.login.LoginActivity
import galsatia.pgs.com.galsatia.features.settings.view.SettingsActivity
import galsatia.pgs.com.galsatia.features.trips.SavedTripsActivity
import galsatia.pgs.com.galsatia.features.trips.SavedTripsViewModel
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.inspirations.Inspiration
import app.optional.Optional
import app.rx2.ErrorLoggingObserver
import app.util.EventObserver
import app.util.shouldRefresh
import app.util.ViewModelFactory
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import app.ui.dialog.DialogHelper
import app.ui.toolbar.ScreenshotHelper
import app.ui.toolbar.ToolbarStyler
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

/**
 * The activity is its own drawer item click listener. Row ids in the drawer are compared with
 * string resource ids, so each menu entry is identified by its label resource rather than by its
 * row position.
 */
class InspirationsActivity : BaseActivity(), AdapterView.OnItemClickListener {

    /**
     * Every launcher writes the reference code under "ref_number" and the layout choice under
     * "IS_CHILD". onCreate reads both, and it closes the screen when "ref_number" is missing.
     */
    companion object Launcher {

        /**
         * Opens the screen on top of the current stack with the child layout, which has no drawer.
         * A null context makes this a no-op.
         */
        fun openAsChild(context: Context?, refCode: String, newlyLogged: Boolean = false) {
            context?.let {
                LogUtils.logInfoForClass(
                    InspirationsActivity::class.java,
                    "Opening inspiration as child, ref: $refCode"
                )

                // newlyLogged is carried through so that onCreate can skip the automatic refresh
                // for a session that has just logged in.
                val inspirationIntent = Intent(context, InspirationsActivity::class.java)
                inspirationIntent.putExtra("ref_number", refCode)
                inspirationIntent.putExtra(
                    "IS_CHILD",
                    true
                )
                inspirationIntent.putExtra("EXTRA_NEWLY_LOGGED", newlyLogged)
                context.startActivity(inspirationIntent)
            }
        }

        /**
         * Opens the screen as the root of a fresh task with the home layout, so the drawer and the
         * automatic refresh are enabled. A null context makes this a no-op.
         */
        fun openAsMain(context: Context?, refCode: String, newlyLogged: Boolean = false) {
            context?.let {
                LogUtils.logInfoForClass(
                    InspirationsActivity::class.java,
                    "opening inspiration as main, ref: $refCode, newlyLogged: $newlyLogged"
                )

                val inspirationIntent = Intent(context, InspirationsActivity::class.java)
                inspirationIntent.putExtra("ref_number", refCode)
                inspirationIntent.putExtra("EXTRA_NEWLY_LOGGED", newlyLogged)
                inspirationIntent.putExtra(
                    "IS_CHILD",
                    false
                )
                // NEW_TASK with CLEAR_TASK removes every activity already in the task, so Back
                // from this screen leaves the app instead of returning to the caller.
                inspirationIntent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK
                )
                context.startActivity(inspirationIntent)
            }
        }

        /**
         * Builds a back stack with the notified inspiration on top. Under it goes the home screen
         * of the logged itinerary, or the logged standalone inspiration, or nothing when neither
         * is known.
         */
        fun createNotificationIntent(
            context: Context,
            refCode: String,
            notificationText: String,
            notificationId: Long,
            currentLoggedEntry: Pair<Itinerary?, Inspiration?>,
            shouldSwitch: Boolean
        ): PendingIntent {
            val currentEntry: Pair<Itinerary?, Inspiration?>
            currentEntry  = currentLoggedEntry

            val inspirationIntent = Intent(context, InspirationsActivity::class.java)
            LogUtils.logInfoForClass(
                InspirationsActivity::class.java,
                "opening inspiration from notification, ref: $refCode"
            )
            inspirationIntent.putExtra("ref_number", refCode)
            // The screen opens as a child whenever something is already logged. For example,
            // (null, someInspiration) gives true and (null, null) gives false, so in the second
            // case it becomes the stack root with a drawer.
            inspirationIntent.putExtra(
                "IS_CHILD",
                currentEntry.first != null || currentEntry.second != null
            )
            inspirationIntent.putExtra(
                "INTENT_EXTRA_NOTIFICATION_TEXT",
                notificationText
            )
            inspirationIntent.putExtra(
                "INTENT_EXTRA_NOTIFICATION_ID",
                notificationId
            )
            // When this is true, onCreate later calls switchItinerary with the id stored under
            // EXTRA_INTENT_ID, as long as that id is above zero.
            inspirationIntent.putExtra(
                "SHOULD_SWITCH_ITINERARY_EXTRA_KEY",
                shouldSwitch
            )
            inspirationIntent.putExtra("EXTRA_INTENT_ID", currentEntry.first?.id)

            val stackBuilder = TaskStackBuilder.create(context)

            val itinerary: Itinerary? = currentEntry.first
            // The itinerary branch takes priority. The inspiration in the pair is used only when
            // the itinerary is null, because the elvis run block runs only when let is skipped.
            itinerary?.let {
                val destinationInspiration = itinerary.mInspiration
                if (destinationInspiration != null) {
                    val homeScreenWasOpenIntent = Intent(context, MainActivity::class.java)
                    // DID_AUTOOPEN is set only when the notified inspiration is the same one the
                    // itinerary already holds.
                    if (destinationInspiration.referenceCode == refCode) {
                        homeScreenWasOpenIntent.putExtra("DID_AUTOOPEN", true)
                    }

                    homeScreenWasOpenIntent.putExtra(
                        "EXTRA_INTENT_ID",
                        currentEntry.first!!.id.toLong()
                    )
                    // This entry is only pushed when the itinerary has an inspiration. Otherwise
                    // the stack holds just the notified screen, and a warning is logged.
                    stackBuilder.addNextIntent(homeScreenWasOpenIntent)
                } else {
                    val activityName = InspirationsActivity::class.java.simpleName
                    LogUtils.logWarningWithTag(
                        activityName,
                        "[getIntentToStartWithNotification] Someone has passed first element of pair in currentLoggedEntry as NULL"
                    )
                }
            } ?: run {
                // A logged standalone inspiration is placed below the notified one as a
                // home-layout root, so Back returns to it.
                val inspiration : Inspiration? = currentEntry.second
                inspiration?.let {
                    val destinationInspiration = it
                    val originIntent = Intent(context, InspirationsActivity::class.java)
                    originIntent.putExtra("ref_number", destinationInspiration.referenceCode)
                    originIntent.putExtra("IS_CHILD", false)
                    stackBuilder.addNextIntent(originIntent)
                }
            }

            // addNextIntent pushes in order, so the notified screen, added last, is the one shown
            // first.
            stackBuilder.addNextIntent(inspirationIntent)

            // Using the notification id as the request code keeps the PendingIntent of each
            // notification separate. FLAG_UPDATE_CURRENT replaces the extras of a matching one.
            // Long ids outside the Int range wrap when converted, so for example 4294967297
            // becomes 1.
            return stackBuilder.getPendingIntent(
                (notificationId).toInt(),
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
    }

    /**
     * Shared holder of the inspiration currently shown. The contact actions, refresh and update
     * events read it, not the local field.
     */
    @Inject
    internal lateinit var mInspirationHolder: InspirationHolder

    @Inject
    internal lateinit var serviceStarter: DownloadServiceStarter

    @Inject
    internal lateinit var tripsViewModelInjectionFactory: ViewModelFactory<SavedTripsViewModel>

    /**
     * Scoped to this activity and created through the injected factory. It supplies the drawer's
     * trip list and handles trip switching.
     */
    private val tripsViewModel: SavedTripsViewModel by viewModels { tripsViewModelInjectionFactory }

    @Inject
    lateinit var galsatiaRepository: GalsatiaRepository

    /**
     * Pixel height of the action bar plus the logo top margin. computeToolbarOffset fills it in,
     * and each new overlay pager adapter receives it.
     */
    private var toolbarTopOffset = 0
    /**
     * Set only by bindInspiration, and only with a non-null value, so a failed database lookup
     * keeps the previous inspiration.
     */
    var inspiration: Inspiration? = null
        private set
    private var nameBarAdapter: NameBarAdapter? = null
    private var overlayAdapter: OverlayPagerAdapter? = null

    /**
     * Defaults to true in onCreate when the extra is absent. It controls the layout, the drawer
     * setup and the toolbar style.
     */
    private var isChild: Boolean = false
    private lateinit var snapHelper: LinearSnapHelper
    private var drawerAdapter: DrawerAdapter? = null

    var drawerButton: ImageView? = null
        private set

    private var shareButton: ImageView? = null

    var toolbar: Toolbar? = null
        private set

    var viewPager: NonSwipeableViewPager? = null
        private set

    var overlayNamesBar: CenteringRecyclerView? = null
        private set

    var drawerList: ListView? = null
        private set

    var navDrawer: DrawerLayout? = null
        private set

    var contactButton: Button? = null
        private set

    private var inspirationContainer: View? = null
    /**
     * Created in onCreate after the early return for a missing reference code. onDestroy checks
     * isInitialized for that reason.
     */
    private lateinit var compositeDisposable: CompositeDisposable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent: Intent = intent
        // Only a launch that passes false explicitly gets the home layout with the drawer.
        this.isChild = intent.getBooleanExtra("IS_CHILD", true)
        val wasLoggedRightNow = intent.getBooleanExtra("EXTRA_NEWLY_LOGGED", false)
        val inspRef = intent.getStringExtra("ref_number")
        if (inspRef == null) {
            LogUtils.logWarningForClass(
                InspirationsActivity::class.java,
                "[onCreate] inspiration reference code is NULL"
            )
            finish()
            return
        }
        // The inspiration is loaded before setContentView, so bindInspiration may already show a
        // Play Services dialog or finish the activity before any view exists.
        loadInspiration(inspRef)

        if (this.isChild) {
            setContentView(R.layout.activity_inspirations_child)
        } else {
            setContentView(R.layout.activity_inspirations_home)
        }

        // The views must be looked up before anything below touches the toolbar, the pager or the
        // name bar, because most of those later calls use non-null assertions.
        initViews()
        registerObservers()
        // This must exist before loadToolbarLabel runs, because its onSubscribe adds to the
        // container and a lateinit field read too early throws.
        compositeDisposable = CompositeDisposable()

        // The toolbar must be the action bar before loadToolbarLabel, since its callbacks style
        // supportActionBar.
        setSupportActionBar(toolbar)
        loadToolbarLabel()
        TransparencyTool.setupTransparency(this.window, findViewById<RelativeLayout>(R.id.inspirationToolbar2))

        this.shareButton!!.setOnClickListener {
            // The screenshot covers the inspiration container when the layout has one, and the
            // whole drawer layout otherwise.
            val container: View? = this.inspirationContainer ?: findViewById<DrawerLayout>(R.id.navDrawer)

            ScreenshotHelper.shareScreenshot(this, container!!, getString(R.string.inspirations))

            firebaseManager.sendAnalyticsEvent(
                R.string.ga_event_category_share,
                R.string.ga_event_action_share_inspiration,
                {
                    this@InspirationsActivity.inspiration?.referenceCode
                }
            )
        }

        val shouldShowDbUpgrade = getIntent().getBooleanExtra("DB_UPGRADE", false)
        // Only the home layout has a drawer and a drawer button. The child layout skips the
        // handler, the drawer and the trip loading.
        if (!this.isChild) {
            this.drawerButton!!.setOnClickListener {
                this@InspirationsActivity.navDrawer!!.run {
                    if (!isDrawerOpen(GravityCompat.START)) {
                        openDrawer(GravityCompat.START)
                    } else {
                        closeDrawer(GravityCompat.START)
                    }
                }
            }

            // A transparent scrim leaves the content behind an open drawer undimmed.
            this@InspirationsActivity.navDrawer?.setScrimColor(Color.TRANSPARENT)

            setupDrawer()
            tripsViewModel.loadTrips()
        }
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        this.snapHelper = LinearSnapHelper()
        // The snap helper is attached first and then set as the fling listener, so a fling on the
        // name bar settles with one item snapped into place.
        this.snapHelper.attachToRecyclerView(overlayNamesBar)
        overlayNamesBar!!.onFlingListener = snapHelper
        overlayNamesBar!!.layoutManager = linearLayoutManager

        // The offset must be computed before overlays arrive, because setupOverlayPager passes it
        // to the pager adapter.
        computeToolbarOffset()
        this.inspiration?.id?.let {
            loadOverlays(it.toLong())
        }
        // An automatic soft refresh runs only for a home screen opened without a login that has
        // just happened. Child screens never refresh on open.
        if (!wasLoggedRightNow && !this.isChild) {
            refreshInspiration(false)
        }
        val inspiration = this.inspiration
        // A null savedInstanceState means the first creation rather than a recreation, so the
        // opened and first page events are not sent again after a configuration change.
        if (null == savedInstanceState && inspiration != null) {
            firebaseManager.sendAnalyticsEvent(
                R.string.ga_event_category_inspirations,
                R.string.ga_event_action_inspirations_opened,
                {
                    inspiration.referenceCode
                }
            )
            firebaseManager.sendAnalyticsEvent(
                R.string.ga_event_category_inspirations,
                R.string.ga_event_action_inspirations_page_viewed,
                {
                    "${inspiration.referenceCode}, Section: ${(this@InspirationsActivity.inspiration!!.overlayRows?.toList()?.firstOrNull()?.title
                            ?: "")}, Page: 1"
                }
            )
        }


        // A notification can ask for a switch of the logged itinerary. The id defaults to -1 when
        // absent, and only positive ids are switched.
        if ((getIntent().getBooleanExtra(
                "SHOULD_SWITCH_ITINERARY_EXTRA_KEY",
                false
            ))
        ) {
            val id: Long = getIntent().getLongExtra(
                "EXTRA_INTENT_ID",
                -1L
            )
            if (id > 0L) {
                switchItinerary(id)
            }
        }

        // Only intents from createNotificationIntent carry this text, so the dialog appears only
        // for notification launches.
        if (getIntent().hasExtra("INTENT_EXTRA_NOTIFICATION_TEXT")) {
            showNotificationDialog(getIntent().getStringExtra("INTENT_EXTRA_NOTIFICATION_TEXT")!!)
        }
    }



    override fun onDestroy() {
        super.onDestroy()
        // The check is needed because onCreate may finish before creating the container when the
        // reference code is missing.
        if (::compositeDisposable.isInitialized) compositeDisposable.dispose()
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // 9882 is the request code used when the drawer opens SavedTripsActivity. 415 is the other
        // code handled here. Results other than RESULT_OK fall through to super without any
        // action.
        if ((requestCode == 415
                    || requestCode == 9882) && resultCode == Activity.RESULT_OK
        ) {
            if (data == null) {
                LogUtils.logThrowable(Exception("no result data"))
                return
            }
            // The result describes either an inspiration, which reopens this screen as a new task
            // root, or an itinerary id, where -1 means no valid itinerary.
            if (LoginActivity.isInspiration(data)) {
                val refCode = LoginActivity.getInspirationRefCode(data)
                if (refCode != null) {
                    InspirationsActivity.openAsMain(this, refCode)
                    LogUtils.logThrowable(Exception("OPENED FROM INSPIRATIONS RESULT"))
                }
            } else {
                val itineraryId = LoginActivity.getItineraryId(data)
                if (itineraryId != -1L) {
                    val animated = LoginActivity.isFirstLoad(data)
                    LogUtils.logDebugForClass(
                        InspirationsActivity::class.java,
                        "have result and starting $itineraryId animated=$animated"
                    )
                    MainActivity.start(
                        this,
                        itineraryId,
                        animated,
                        false
                    )
                } else {
                    // With no usable itinerary, the cached itinerary is cleared and the login
                    // screen is started again.
                    itineraryHolder.clear()
                    LogUtils.logThrowable(Exception("wrong itineraryId, starting login activity"))
                    startActivity(Intent(this, LoginActivity::class.java))
                }
            }
            // This screen always closes after a handled result, because each branch has started a
            // replacement.
            finish()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onItemClick(
        parent: AdapterView<*>,
        view: View,
        position: Int,
        id: Long
    ) {
        // The load-new and view-all rows are handled here. Every other row goes to
        // onDrawerItemClicked.
        when (id) {
            R.string.menu_load_new.toLong() -> LoginActivity.startLoginForResult(
                this,
                true
            )
            R.string.menu_view_all.toLong() -> startActivityForResult(
                Intent(this, SavedTripsActivity::class.java),
                9882
            )
            else -> onDrawerItemClicked(parent, position, id, this)
        }
    }

    /**
     * Runs on the main thread. Events for other reference codes are ignored, so a refresh of a
     * different trip neither reloads this screen nor hides its dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onInspirationUpdateEvent(event: InspirationUpdateEvent) {
        LogUtils.logDebugForClass(
            InspirationsActivity::class.java,
            "Get broadcast for inspiration update in eventbus"
        )
        if (event.refCode == mInspirationHolder.getReferenceCode()) {
            // The inspiration is always reread from the database for a matching event, while the
            // overlays and label are rebuilt only for a successful update.
            loadInspiration(mInspirationHolder.getReferenceCode())
            if (event.success && event.updated) {
                reloadOverlays()
            }
            // This hides the refresh dialog that showUpdateCheck opened, whether the update
            // succeeded or failed.
            stopUpdateCheck()
        }
    }

    /**
     * Without a thread mode, EventBus delivers on the posting thread, and the handler touches
     * views directly.
     */
    @Subscribe
    fun jumpListener(endOfListEvent: EndOfListEvent) {
        val eventType = endOfListEvent.endType
        LogUtils.logDebugForClass(
            InspirationsActivity::class.java,
            "Jump listener get event: $eventType"
        )
        // Advances the outer pager one section when an overlay fragment reports the end of its
        // inner list. With no adapter the count is -1, so the range is empty and nothing moves.
        // For example, with 3 sections, NEXT from section 2 targets 3 and is ignored, while
        // PREVIOUS from 2 goes to 1.
        val pagesCount = this.overlayAdapter?.count ?: -1
        var movedPos = viewPager!!.currentItem
        val increment = if (eventType == EndOfListEvent.EndType.PREVIOUS) -1 else 1
        movedPos += increment
        if (movedPos in 0 until pagesCount) {
            viewPager!!.setCurrentItem(movedPos, true)
            val fragment =
                (this.overlayAdapter?.instantiateItem(viewPager!!, movedPos) as OverlayFragment)
            val currentInnerPosition = fragment.getCurrentPosition()
            fragment.updateArrowVisibility(currentInnerPosition)
            var newInnerPosition = 0
            // The inner list is repositioned when its position differs from the one in the event,
            // or when moving back from inner position 0. Going back lands on the last inner page
            // and going forward on the first.
            if (endOfListEvent.position != currentInnerPosition
                || (eventType == EndOfListEvent.EndType.PREVIOUS && endOfListEvent.position == 0)
            ) {
                if (eventType == EndOfListEvent.EndType.PREVIOUS)
                    newInnerPosition = fragment.scrollToLastPage()
                else
                    fragment.scrollToFirstPage()
            }
            // The boolean tells the name bar which way the move went, so it centres the new
            // section from the matching side.
            overlayNamesBar!!.centerItemAt(
                movedPos,
                eventType == EndOfListEvent.EndType.PREVIOUS
            )

            nameBarAdapter!!.setActiveItem(movedPos)
            // newInnerPosition stays 0 unless a backward jump scrolled to a last page. That value
            // is what gets reported as the page.
            firebaseManager.sendAnalyticsEvent(
                R.string.ga_event_category_inspirations,
                R.string.ga_event_action_inspirations_page_viewed,
                {
                    "${mInspirationHolder.getReferenceCode()}, Section: ${overlayAdapter?.getTitle(
                        movedPos
                    )}, Page: ${newInnerPosition}"
                }
            )
        }
    }

    @Subscribe
    fun nameBarClickListener(nameBarEvent: NameBarEvent) {
        val position = nameBarEvent.position
        // The old position is read before the pager moves, because centerItem needs both the old
        // and the new index.
        val oldPosition = viewPager!!.currentItem
        LogUtils.logDebugForClass(
            InspirationsActivity::class.java,
            "Get name bar click event with position $position"
        )
        viewPager!!.setCurrentItem(position, true)
        (this.overlayAdapter?.instantiateItem(viewPager!!, position) as OverlayFragment).scrollToFirstPageIfReady()
        overlayNamesBar!!.centerItem(position, oldPosition)
    }

    /**
     * Returns true only when Play Services is available. A resolvable error shows the platform
     * dialog with request code 9000, and any other error finishes the activity. Both failure cases
     * return false.
     */
    private fun checkPlayServices(): Boolean {
        val apiAvailability = GoogleApiAvailability.getInstance()
        val resultCode = apiAvailability.isGooglePlayServicesAvailable(this@InspirationsActivity)
        return if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(
                    this@InspirationsActivity,
                    resultCode,
                    9000
                )
                    ?.show()
            } else {
                LogUtils.logThrowable(Exception("this device do not support Play Services"))
                finish()
            }

            false
        } else {

            true
        }
    }

    override fun onResume() {
        super.onResume()
        // Trips are reloaded on every resume. On child screens there is no drawer adapter, so the
        // resulting list is not used.
        tripsViewModel.loadTrips()
        firebaseManager.sendAnalyticsEvent(
            R.string.ga_event_category_screen_view,
            R.string.ga_inspirations_activity_name,
            null
        )
    }

    fun updateNameBar(nameBarItems: List<NameBarItem>) {
        // An empty list leaves the name bar as it is. Otherwise the first item gets state 0, while
        // loadOverlays builds every item with state 1.
        if (nameBarItems.isNotEmpty()) {
            nameBarItems[0].state = 0
            // The adapter is created once, sized by the screen width in pixels. Later lists
            // replace its items and are set on the same adapter again.
            if (nameBarAdapter == null) {
                val displayMetrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(displayMetrics)
                nameBarAdapter = NameBarAdapter(nameBarItems, displayMetrics.widthPixels, this)
                overlayNamesBar!!.adapter = nameBarAdapter
            } else {
                nameBarAdapter!!.setItems(nameBarItems)
                nameBarAdapter!!.notifyDataSetChanged()
                overlayNamesBar!!.adapter = nameBarAdapter
            }
        }
    }

    private fun loadOverlays(inspirationId: Long) {
        LogUtils.logDebugForClass(InspirationsActivity::class.java, "Loading overlay adapter")
        // The overlay query emits again whenever its data changes. Each emission rebuilds the name
        // bar and replaces the pager adapter, and null rows are dropped first.
        this.localDatabase.overlayRowDao
            .getOverlays(inspirationId)
            .map { overlays -> overlays.filterNotNull() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ErrorLoggingObserver<List<Overlay>>() {
                public override fun onNext(overlays: List<Overlay>) {
                    val displayNames = ArrayList<NameBarItem>()
                    for (model in overlays) {
                        displayNames.add(
                            NameBarItem(model.title, model.position, 1)
                        )
                    }
                    updateNameBar(displayNames)
                    setupOverlayPager(overlays)
                }

                public override fun onSubscribe(d: Disposable) {
                    // The disposable joins the shared container, so onDestroy stops the database
                    // stream.
                    compositeDisposable.add(d)
                }
            })
    }

    /**
     * A new adapter is built for each overlay list, with the toolbar offset computed in onCreate.
     */
    fun setupOverlayPager(overlays: List<Overlay>) {
        this.overlayAdapter =
            OverlayPagerAdapter(supportFragmentManager, overlays, toolbarTopOffset)
        viewPager!!.adapter = overlayAdapter
    }

    /**
     * The same lookups serve both layouts, so views that are absent from the child layout stay
     * null. The contact button is used with a non-null assertion, so both layouts need it.
     */
    private fun initViews() {
        drawerButton = findViewById(R.id.drawerButton)
        val inspirationsName = findViewById<TextView>(R.id.inspirationsName)
        shareButton = findViewById(R.id.shareButton)
        toolbar = findViewById(R.id.toolbar)
        viewPager = findViewById(R.id.viewPager)
        overlayNamesBar = findViewById(R.id.overlayNamesBar)
        drawerList = findViewById(R.id.left_drawer)
        val buildDateHolder = findViewById<TextView>(R.id.buildDateHolder)
        val navigationView = findViewById<NavigationView>(R.id.navigation_view)
        navDrawer = findViewById(R.id.navDrawer)
        contactButton = findViewById(R.id.contactButton)
        inspirationContainer = findViewById(R.id.inspirationContainer)

        this.contactButton!!.setOnClickListener {
            firebaseManager.sendAnalyticsEvent(
                R.string.ga_event_category_contact,
                R.string.ga_event_action_contact_us_clicked,
                {
                    inspiration?.referenceCode
                }
            )

            // When there is no SIM the email screen opens directly. Otherwise a dialog offers a
            // call or an email. Both use the holder's inspiration as it is at click time.
            val telephonyManager = this.getSystemService(TELEPHONY_SERVICE) as TelephonyManager
            val inspiration = mInspirationHolder.inspiration
            val isSimUnavailable = telephonyManager.simState == TelephonyManager.SIM_STATE_ABSENT
            if (isSimUnavailable) {
                launchEmailContact(inspiration)
            } else {
                val builder = AlertDialog.Builder(this)
                builder.setTitle(getString(R.string.contact_us_inspiration))
                builder.setPositiveButton(
                    "Call",
                    DialogInterface.OnClickListener { dialog, which ->
                        launchPhoneContact(inspiration)
                    })
                builder.setNegativeButton(
                    "Send E-mail",
                    DialogInterface.OnClickListener { dialog, which ->
                        launchEmailContact(inspiration)
                    })
                builder.create()
                    .show()
            }

        }
    }

    private fun loadInspiration(inspirationReferenceCode: String) {
        LogUtils.logInfoForClass(
            InspirationsActivity::class.java,
            "loading inspiration for refcode: $inspirationReferenceCode"
        )

        // The database is read synchronously on the calling thread, and that thread is the main
        // thread both in onCreate and in the update event handler.
        val loadedInspiration = localDatabase.inspirationDao.getInspirationByReference(inspirationReferenceCode)
        mInspirationHolder.inspiration = loadedInspiration

        bindInspiration(loadedInspiration)
    }

    private fun setupDrawer() {
        // The activity registers as the click listener, so drawer rows reach onItemClick.
        drawerAdapter = DrawerAdapter(this, false)
        if (drawerList != null) {
            drawerList!!.adapter = drawerAdapter
            drawerList!!.onItemClickListener = this
        }
        val buildDate = ""
        val buildDateHolder = findViewById<TextView>(R.id.buildDateHolder)
        if (buildDate.isNotEmpty()) {
            buildDateHolder.text = buildDate
        } else {
            buildDateHolder.visibility = View.GONE
        }
        closeDrawer()
    }


    private fun loadToolbarLabel() {
        // The label is looked up for the cached or freshly loaded itinerary on the io scheduler.
        // If that chain fails, the inspiration's own menu label is used, and when no inspiration
        // is loaded the toolbar is left unstyled.
        itineraryHolder.getCachedOrLoad()
            .map { itinerary ->
                localDatabase.screenLabelDao
                    .getLabelForScreen(itinerary.id, Screen.INSPIRATIONS)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<Optional<String>> {
                public override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                public override fun onSuccess(inspirationsLabel: Optional<String>) {
                    ToolbarStyler.setupShareToolbar(
                        supportActionBar,
                        toolbar,
                        inspirationsLabel.value,
                        isChild
                    )
                }

                public override fun onError(e: Throwable) {
                    val inspiration = inspiration
                    if (inspiration != null) {
                        ToolbarStyler.setupShareToolbar(
                            supportActionBar,
                            toolbar,
                            inspiration.menuLabel,
                            isChild
                        )
                    }
                }
            })
    }

    /**
     * The dialog cannot be cancelled by touching outside it, so it closes only through its dismiss
     * button.
     */
    override fun showNotificationDialog(messageText: String) {
        val alertDialogBuilder = AlertDialog.Builder(this)

        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setTitle(getString(R.string.notification_dialog_title))
        alertDialogBuilder.setMessage(messageText)

        // The notification id defaults to -1 when the extra is missing, and only positive ids are
        // dismissed.
        alertDialogBuilder.setPositiveButton(R.string.dismiss) { dialog, which ->
            val id = intent.getLongExtra(
                "INTENT_EXTRA_NOTIFICATION_ID",
                -1L
            )
            if (id > 0L) {
                dismissNotification(id)
            }
        }

        alertDialogBuilder.show()
    }

    private fun stopUpdateCheck() {
        DialogHelper.getOrCreate().hideRefreshDialog()
    }

    private fun showUpdateCheck() {
        DialogHelper.getOrCreate().showRefreshDialog(
            getString(R.string.update_checking),
            this,
            true
        )
    }

    /**
     * The holder must already contain an inspiration. The update event handler reloads it into the
     * holder just before calling this.
     */
    private fun reloadOverlays() {
        loadToolbarLabel()
        loadOverlays(mInspirationHolder.inspiration!!.id.toLong())
    }

    /**
     * A null inspiration changes nothing. A firebase token is sent only for a separate inspiration
     * on a device with Play Services, and the result is only logged on error.
     */
    private fun bindInspiration(inspiration: Inspiration?) {

        inspiration?.let {
            this.inspiration = it
            if (it.isSeparateInspiration && checkPlayServices()) {
                galsatiaRepository.sendFirebaseToken(it.referenceCode, it.firebaseToken, it.loginId)
                    .subscribeOn(Schedulers.io())
                    .subscribe({ /*no operation*/
                    }, { e: Throwable ->
                        LogUtils.logThrowable(
                            e
                        )
                    })
            }
        }
    }

    /**
     * If actionBarSize cannot be resolved, the toolbar height counts as 0. For example, 56dp on a
     * 3x density screen gives 168 px, and the logo margin is added on top.
     */
    private fun computeToolbarOffset() {
        var toolbarHeight = 0
        val value = TypedValue()
        if (theme.resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            toolbarHeight = TypedValue.complexToDimensionPixelSize(
                value.data,
                resources.displayMetrics
            )
        }
        toolbarTopOffset = toolbarHeight + resources.getDimension(R.dimen.logo_top_margin).toInt()
    }

    private fun launchEmailContact(inspiration: Inspiration?) {
        LogUtils.logDebugForClass(
            InspirationsActivity::class.java,
            "send email clicked"
        )

        firebaseManager.sendAnalyticsEvent(
            R.string.ga_event_category_contact,
            R.string.ga_event_action_contact_us_mail,
            {
                this@InspirationsActivity.inspiration?.referenceCode
            }
        )

        // The inspiration must be non-null here. Both callers pass the holder's inspiration read
        // at click time.
        val address = inspiration!!.contactEmail
        val data = Uri.fromParts("mailto", address, null)
        val emailIntent = Intent(Intent.ACTION_SENDTO, data)
        // The subject falls back from the inspiration label to the toolbar title and then to the
        // screen name string. The current section title is added after a dash, so label "Rome" on
        // section "Food" gives "Rome-Food", and "Rome-" when there is no pager adapter.
        var subject: CharSequence? = (inspiration.label ?: toolbar?.title)
        if (subject == null) subject = getString(R.string.inspirations)

        subject = StringBuilder(subject).append("-")
            .append(overlayAdapter?.getTitle(viewPager!!.currentItem) ?: "")
            .toString()
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        startActivity(emailIntent)
    }

    private fun launchPhoneContact(inspiration: Inspiration?) {
        LogUtils.logDebugForClass(
            InspirationsActivity::class.java,
            "call clicked"
        )

        firebaseManager.sendAnalyticsEvent(
            R.string.ga_event_category_contact,
            R.string.ga_event_action_contact_us_phone,
            {
                this@InspirationsActivity.inspiration?.referenceCode
            }
        )

        // The prefix is added only when the number does not already contain it, so "12345" becomes
        // "tel:12345" and "tel:12345" is unchanged. ACTION_DIAL only fills in the dialer and does
        // not place the call.
        var phoneNumber = inspiration!!.contactPhoneNumber
        if (!phoneNumber.contains("tel:")) {
            phoneNumber = "tel:" + phoneNumber
        }
        val dialIntent = Intent(
            Intent.ACTION_DIAL
        )
        dialIntent.data = Uri.parse(phoneNumber)
        startActivity(dialIntent)
    }

    /**
     * Returns whether the container accepted the subscription, not whether the switch worked. A
     * successful fetch does nothing more here, and a failure shows a toast.
     */
    private fun switchItinerary(newDestinationId: Long): Boolean {
        return compositeDisposable.add(
            galsatiaRepository
                .fetchItinerary(newDestinationId, null, false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                    {
                    },
                    {
                        Toast.makeText(this, R.string.error_itinerary_switch, Toast.LENGTH_SHORT).show()
                    }
                )

        )
    }

    private fun refreshInspiration(hardRefresh : Boolean) {

        // A refresh needs a connection and a loaded inspiration, and shouldRefresh must agree for
        // this time and hard flag. Otherwise nothing is shown or started.
        if(!NetworkMonitor.isConnected()) {
            return
        }

        val inspiration : Inspiration? = mInspirationHolder.inspiration

        if(inspiration == null ||! inspiration.shouldRefresh(hardRefresh, 86400000, System.currentTimeMillis())) {
            return
        }
        // The dialog opened here is closed by onInspirationUpdateEvent when the update for this
        // reference code arrives.
        showUpdateCheck()
        serviceStarter.startItineraryRefresh(
            "INSPIRATION_REF_NUMBER_KEY" to inspiration.referenceCode,
            forceRefresh = hardRefresh
        )
    }

    private fun closeDrawer() {
        this.navDrawer?.closeDrawers()
    }

    private fun onDrawerItemClicked(
        adapter: AdapterView<*>,
        position: Int,
        itemId: Long,
        context: Context
    ) {
        LogUtils.logDebugForClass(
            InspirationsActivity::class.java,
            "Drawer item clicked"
        )
        // The drawer row id is compared with string resource ids, which is why the ids from
        // onItemClick are converted back to Int.
        when (itemId.toInt()) {
            R.string.menu_about_us -> {
                closeDrawer()
                FaqTermsAboutActivity.startAbout(context)
            }
            R.string.menu_faq -> {
                closeDrawer()
                FaqTermsAboutActivity.startFaq(context)
            }
            R.string.menu_privacy_policy -> {
                closeDrawer()
                FaqTermsAboutActivity.startPrivacyPolicy(context)
            }
            R.string.menu_previous_itinerary -> {
                // Previous trip entries carry their reference number, kind and nesting, so switching
                // uses the item data rather than the row id.
                val item = adapter.adapter.getItem(position) as DrawerAdapter.DrawerItemModel
                closeDrawer()
                item.refCode?.let {
                    tripsViewModel.openTrip(
                        it,
                        item.isInspiration,
                        item.nestingConfiguration
                    )
                }
            }
            // The drawer closes whether or not the device is online. Offline, only a toast is
            // shown and no refresh starts.
            R.string.menu_refresh -> {
                if(!NetworkMonitor.isConnected()) {
                    showToast(context.getString(R.string.error_network))
                } else {
                    refreshInspiration(true)
                    firebaseManager.sendAnalyticsEvent(
                        R.string.ga_event_category_refresh,
                        R.string.ga_event_action_refresh_inspiration_manual,
                        {
                            mInspirationHolder.inspiration?.referenceCode
                        }
                    )
                }
                closeDrawer()
            }
            // Settings is the one entry that leaves the drawer open.
            R.string.menu_settings -> {
                SettingsActivity.start(context)
            }
            R.string.menu_terms -> {
                closeDrawer()
                FaqTermsAboutActivity.startTerms(context)
            }
            else -> closeDrawer()
        }
    }

    private fun registerObservers() {
        // Each saved trip becomes a previous-itinerary row, so a click on it goes to the openTrip
        // branch of onDrawerItemClicked. Before setupDrawer, and on child screens, the list is
        // dropped.
        tripsViewModel.trips.observe(this) { result ->
            drawerAdapter?.let {
                it.insertItineraries(result.map { trip ->
                    DrawerAdapter.DrawerItemModel(
                        R.string.menu_previous_itinerary,
                        id = trip.id,
                        refCode = trip.referenceNumber,
                        label = trip.title,
                        isInspiration = trip.isInspiration,
                        nestingConfiguration = trip.nestingConfiguration
                    )
                })
            }
        }
        tripsViewModel.switchResult.observe(this, EventObserver {
            // A result with itinerary id -1 and an empty reference code counts as a failure.
            // Otherwise the itinerary id wins over the reference code, and this screen closes
            // after the replacement starts.
            if (it.itineraryId == -1L && it.refCode.isEmpty()) {
                Toast.makeText(this, getString(R.string.error_itinerary_switch), Toast.LENGTH_SHORT).show()
                LogUtils.logThrowable(Exception(getString(R.string.error_itinerary_switch)))
            } else {
                if (it.itineraryId != -1L) {
                    MainActivity.start(this, it.itineraryId, false, false)
                } else if (it.refCode.isNotEmpty()) {
                    InspirationsActivity.openAsMain(this, it.refCode)
                }
                finish()
            }
        })
        tripsViewModel.errors.observe(this, EventObserver {
            // Each error pairs a string resource for the toast with the throwable that gets
            // logged.
            Toast.makeText(this, getString(it.first), Toast.LENGTH_SHORT).show()
            LogUtils.logThrowable(it.second)
        })
    }

    private fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
