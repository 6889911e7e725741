/*
 * Runs the login screen and chooses between two flows from the launch intent. When no form mode
 * extra is present, it shows a drawer layout and the operator code or loader flow. When a form
 * mode is present, it opens straight into the name or dates form. The LoginViewModel drives
 * navigation: its flow states move the NavController between fragments or leave for another
 * activity, and its loading and error states show a progress dialog or an error alert. View model
 * fields are written to the saved state bundle and passed back to the view model in onCreate, so
 * the flow resumes after the activity is recreated.
 */
package galsatia.pgs.com.galsatia.features.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.NavGraph
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import ui.progress.ProgressDialog
import app.network.connectivity.NetworkMonitor
import app.login.di.LoginViewState
import app.login.di.LoginState.FlowState
import app.login.di.LoginState.LoginFailure
import app.util.EventObserver
import app.util.ViewModelFactory
import app.ui.toolbar.ToolbarStyler
import com.bumptech.glide.Glide
import com.galsatia.apps.redmountain.R
import java.net.SocketTimeoutException
import javax.inject.Inject
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import galsatia.pgs.com.galsatia.components.drawer.DrawerAdapter
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiException
import galsatia.pgs.com.galsatia.features.faq.FaqTermsAboutActivity
import galsatia.pgs.com.galsatia.features.home.view.MainActivity
import galsatia.pgs.com.galsatia.features.inspirations.view.activity.InspirationsActivity
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

class LoginActivity : BaseActivity() {

    /**
     * Intent keys stay private here, so callers have to build and read extras through these
     * helpers. That keeps the writing side and the reading side of each key in one place.
     */
    companion object LoginIntents {
        private const val EXTRA_LOGIN_TO_NEXT_ITINERARY = "EXTRA_LOGIN_TO_NEXT_ITINERARY"
        private const val EXTRA_ITINERARY_ID = "EXTRA_ITINERARY_ID"
        private const val EXTRA_FIRST_LOAD = "EXTRA_FIRST_LOAD"
        private const val INSPIRATION_REF_CODE = "INSP_REF_CODE"
        private const val IS_INSPIRATION = "IS_INSPIRATION"
        private const val FORM_MODE = "FORM_MODE"
        private const val TIME_ZONE_ID = "TIMEZONE_ID"
        private const val OPERATOR_DATA_KEY = "OPERATOR_DATA_KEY"
        private const val PASSCODE_USED_KEY = "PASSCODE_USED_KEY"
        private const val LOGIN_PROCESS_STARTED_KEY = "LOGIN_PROCESS_STARTED_KEY"
        private const val FORM_NAME_KEY = "FORM_NAME_KEY"
        private const val FORM_EMAIL_KEY = "FORM_EMAIL_KEY"

        fun getItineraryId(intent: Intent): Long {
            // Returns -1 when the extra is absent, so callers can tell that no itinerary was
            // passed.
            return intent.getLongExtra(EXTRA_ITINERARY_ID, -1)
        }

        fun getInspirationRefCode(intent: Intent): String? {
            return intent.getStringExtra(INSPIRATION_REF_CODE)
        }

        fun isInspiration(intent: Intent): Boolean {
            return intent.getBooleanExtra(IS_INSPIRATION, false)
        }

        /**
         * Builds the result intent that navigateAfterLogin hands back when login was started for a
         * result. The caller reads it with getItineraryId, isFirstLoad and isInspiration.
         */
        fun createItineraryIntent(itineraryId: Long, firstLoad: Boolean): Intent {
            val intent = Intent()
            intent.putExtra(EXTRA_ITINERARY_ID, itineraryId)
            intent.putExtra(EXTRA_FIRST_LOAD, firstLoad)
            intent.putExtra(IS_INSPIRATION, false)
            return intent
        }

        /**
         * Result counterpart for an inspiration, read back with getInspirationRefCode and
         * isInspiration returning true.
         */
        fun createInspirationIntent(inspirationRefCode: String): Intent {
            val intent = Intent()
            intent.putExtra(INSPIRATION_REF_CODE, inspirationRefCode)
            intent.putExtra(IS_INSPIRATION, true)
            return intent
        }

        fun isFirstLoad(intent: Intent): Boolean {
            return intent.getBooleanExtra(EXTRA_FIRST_LOAD, false)
        }

        fun startLogin(activity: Activity) {
            val intent = Intent(activity, LoginActivity::class.java)
            // CLEAR_TASK together with NEW_TASK drops every activity in the current task, so login
            // becomes the only screen and back cannot return to the previous one.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(intent)
        }

        fun startLoginForResult(activity: Activity, loginToNextItinerary: Boolean) {
            val intent = Intent(activity, LoginActivity::class.java)
            // The flag makes navigateAfterLogin set a result and finish instead of starting
            // MainActivity, and it gives the toolbar a back arrow instead of the drawer button.
            intent.putExtra(EXTRA_LOGIN_TO_NEXT_ITINERARY, loginToNextItinerary)
            activity.startActivityForResult(intent, 415)
        }

        fun startWithFormMode(activity: Activity, formMode: FormMode, timezoneId: String?) {
            val intent = Intent(activity, LoginActivity::class.java)
            // The mode getter reads this with getShortExtra, so FormMode.value has to be stored as
            // a Short or the lookup falls back to its default.
            intent.putExtra(FORM_MODE, formMode.value)
            intent.putExtra(TIME_ZONE_ID, timezoneId)
            activity.startActivity(intent)
        }

    }

    @Inject
    lateinit var viewModelInjectionFactory: ViewModelFactory<LoginViewModel>

    /**
     * Created on first access, which is registerObservers in onCreate after super.onCreate, so
     * viewModelInjectionFactory has to be injected by then.
     */
    private val viewModel: LoginViewModel by viewModels(factoryProducer = { viewModelInjectionFactory })

    var loadingDialog: AlertDialog? = null
    /**
     * Holds the progress dialog that showAlertDialog is currently showing, so dismissDialogs can
     * close it when loading ends or the activity is destroyed.
     */
    var alertDialog: ProgressDialog? = null

    /**
     * Read from the launch intent in onCreate. It stays false for startLogin and startWithFormMode
     * launches.
     */
    private var loginToNextItinerary: Boolean = false

    /**
     * Returns null when the intent has no form mode extra, and null selects the drawer flow. Any
     * stored value that matches no known mode maps to PASSCODE. For example, a stored DATES value
     * gives FormMode.DATES.
     */
    private val mode: FormMode?
        get() {
            if (intent.hasExtra(FORM_MODE)) {
                val formValue = FormMode.DETAILS.value
                val mode = intent.getShortExtra(FORM_MODE, FormMode.PASSCODE.value)
                return when (mode) {
                    formValue -> FormMode.DETAILS
                    FormMode.DATES.value -> FormMode.DATES
                    FormMode.REQUIRED_PERSONAL_DETAILS.value -> FormMode.REQUIRED_PERSONAL_DETAILS
                    else -> FormMode.PASSCODE
                }
            }
            return null
        }

    /**
     * Observers are registered before the layout is set. LiveData only delivers values once the
     * activity is started, and by then configureLayout has created the NavHostFragment that the
     * observers navigate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        registerObservers()

        loginToNextItinerary = intent.getBooleanExtra(EXTRA_LOGIN_TO_NEXT_ITINERARY, false)

        val mode = mode
        if (mode != null) {
            // A form mode launch restores the name and email the user typed. The drawer flow
            // restores the operator data and passcode progress instead.
            restoreFormState(savedInstanceState, mode, intent.getStringExtra(TIME_ZONE_ID))
        } else {
            restoreOperatorState(savedInstanceState, resources.getBoolean(R.bool.load_new_skip_user_id))
        }

        configureLayout(mode)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes any dialog still showing so it does not outlive the destroyed window.
        dismissDialogs()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up is only treated as back when the screen was opened for a result. In every other case
        // the default handling runs.
        if (item.itemId == android.R.id.home && loginToNextItinerary) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        viewModel.sendAnalyticsEvent(R.string.ga_event_category_screen_view, R.string.ga_login_activity_name)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // These five values are the ones restoreOperatorState and restoreFormState read back when
        // the activity is recreated. Null name and email pairs are stored as null strings.
        outState.putParcelable(OPERATOR_DATA_KEY, viewModel.operatorData)
        outState.putString(PASSCODE_USED_KEY, viewModel.referenceNumber)
        outState.putBoolean(LOGIN_PROCESS_STARTED_KEY, viewModel.hasReferenceNumberState)
        outState.putString(FORM_NAME_KEY, viewModel.nameAndEmail?.first)
        outState.putString(FORM_EMAIL_KEY, viewModel.nameAndEmail?.second)
    }

    private fun configureLayout(mode: FormMode?) {
        // Only the drawer flow uses the layout with a drawer. Both layouts have to contain
        // loginContainer, toolbar and login_navigation_host, because the lines below look them up
        // unconditionally.
        setContentView(
            if (mode == null) {
                R.layout.activity_login_with_drawer
            } else {
                R.layout.activity_login
            }
        )

        TransparencyTool.betterSetupTransparency(
            window,
            findViewById<FrameLayout>(R.id.loginContainer),
            resources.getBoolean(R.bool.login_light_status_bar)
        )

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        val navController = Navigation.findNavController(this, R.id.login_navigation_host)
        val navInflater = navController.navInflater
        // The graph is inflated but not assigned yet, so the configure methods can change its
        // start destination first. Assigning the graph navigates to that start destination.
        val navGraph = navInflater.inflate(R.navigation.login_navigation_graph)
        
        if (mode != null) {
            configureModeNavigation(mode, navGraph, navController)
        } else {
            configureDefaultNavigation(navGraph, navController)
        }
    }

    private fun configureDefaultNavigation(
        navGraph: NavGraph,
        navController: NavController
    ) {
        val drawerTitle = ""
        // The buildDateHolder view is shown only when the title is non-empty. Otherwise it is
        // removed from the layout.
        val showDrawerTitle = drawerTitle.isNotEmpty()
        if (showDrawerTitle) {
            findViewById<TextView>(R.id.buildDateHolder).text = drawerTitle
        } else {
            findViewById<TextView>(R.id.buildDateHolder).visibility = View.GONE
        }

        setupDrawer()

        // True only when an itinerary is already held and the hardcoded_user_id resource is not
        // blank. The same test is repeated in registerObservers and handleError.
        val hasHardcodedUserId = itineraryHolder.hasItinerary() && getString(R.string.hardcoded_user_id).isNotBlank()
        val loadNewSkipUserId = resources.getBoolean(R.bool.load_new_skip_user_id)
        // Either flag skips operator code entry and starts on the loader, because
        // fetchOperatorType at the end of this method supplies the operator itself.
        navGraph.startDestination = if (hasHardcodedUserId || loadNewSkipUserId)
            R.id.loaderFragment
        else
            R.id.operatorCodeFragment

        val hostFragment = supportFragmentManager.findFragmentById(R.id.login_navigation_host) as NavHostFragment
        // The listener is added before the graph is assigned, so it also styles the toolbar for
        // the first destination.
        hostFragment.navController.addOnDestinationChangedListener { _, destination, _ ->
            when (destination.id) {
                R.id.formDatesFragment -> {
                    supportActionBar?.let {
                        if (hasHardcodedUserId) {
                            ToolbarStyler.setBackNavigation(it, findViewById(R.id.toolbar), true)
                        }
                    }
                }
                R.id.formNameFragment -> {
                    supportActionBar?.let {
                        // The drawer button replaces the back arrow only when the hardcoded user
                        // id is in use and its operator data has autoLogin set. A null operator
                        // data falls back to the back arrow.
                        val data = if (hasHardcodedUserId) viewModel.operatorData else null
                        if (data?.autoLogin == true) {
                            ToolbarStyler.setLoginDrawer(
                                it,
                                findViewById(R.id.toolbar)
                            )
                        } else {
                            ToolbarStyler.setBackNavigation(
                                it,
                                findViewById(R.id.toolbar),
                                true
                            )
                        }
                    }
                }
                R.id.operatorCodeFragment -> refreshToolbarState()
                R.id.passcodeFragment -> {
                    supportActionBar?.let {
                        if (hasHardcodedUserId) {
                            ToolbarStyler.setLoginDrawer(
                                it,
                                findViewById(R.id.toolbar)
                            )
                        } else {
                            ToolbarStyler.setBackNavigation(
                                it,
                                findViewById(R.id.toolbar)
                            )
                        }
                    }
                }
            }
        }

        // This assignment has to come after startDestination is set, or navigation would start
        // from the graph's declared start destination.
        navController.graph = navGraph

        if (hasHardcodedUserId || loadNewSkipUserId) {
            // When only loadNewSkipUserId is true, the hardcoded_user_id resource is still the
            // value passed, even if it is blank.
            val skipUserId = getString(R.string.hardcoded_user_id)
            viewModel.fetchOperatorType(skipUserId)
        }
    }

    /**
     * Every form mode starts with a back arrow. The listener below keeps it on every destination
     * except operator code, which falls back to refreshToolbarState.
     */
    private fun configureModeNavigation(mode: FormMode, navGraph: NavGraph, navController: NavController) {
        supportActionBar?.apply {
            ToolbarStyler.setBackNavigation(this, findViewById(R.id.toolbar), true)
        }

        // DETAILS, PASSCODE and REQUIRED_PERSONAL_DETAILS all open on the name form. Only DATES
        // opens on the dates form.
        navGraph.startDestination = when (mode) {
            FormMode.DETAILS -> R.id.formNameFragment
            FormMode.DATES -> R.id.formDatesFragment
            FormMode.PASSCODE -> R.id.formNameFragment
            FormMode.REQUIRED_PERSONAL_DETAILS -> R.id.formNameFragment
        }

        val hostFragment = supportFragmentManager.findFragmentById(R.id.login_navigation_host) as NavHostFragment
        hostFragment.navController.addOnDestinationChangedListener { _, destination, _ ->
            if (destination.id != R.id.operatorCodeFragment) {
                supportActionBar?.apply {
                    ToolbarStyler.setBackNavigation(this, findViewById(R.id.toolbar), true)
                }
            } else {
                refreshToolbarState()
            }
        }

        navController.graph = navGraph
    }

    private fun setupDrawer() {
        // The button toggles the start drawer: it opens the drawer when closed and closes it when
        // open.
        findViewById<ImageView>(R.id.drawerButton).setOnClickListener {
            if (!findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(GravityCompat.START)) {
                findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.START)
            } else {
                findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
            }
        }

        val adapter = DrawerAdapter(this, true)
        findViewById<ListView>(R.id.left_drawer)
            .also { lv ->
                lv.adapter = adapter
            }.setOnItemClickListener { parent, view, position, id ->
                when (id.toInt()) {
                    R.string.menu_about_us -> {
                        findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawers()
                        FaqTermsAboutActivity.startAbout(this)
                    }
                    R.string.menu_terms -> {
                        findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawers()
                        FaqTermsAboutActivity.startTerms(this)
                    }
                    R.string.menu_privacy_policy -> {
                        findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawers()
                        FaqTermsAboutActivity.startPrivacyPolicy(this)
                    }
                    R.string.menu_faq -> {
                        findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawers()
                        FaqTermsAboutActivity.startFaq(this)
                    }
                }
            }
    }

    /**
     * The back arrow is used when login was started for a result, and the drawer button otherwise.
     * Callers use this for the operator code destination.
     */
    private fun refreshToolbarState() {
        supportActionBar?.let {
            if (loginToNextItinerary) {
                ToolbarStyler.setBackNavigation(it, findViewById(R.id.toolbar))
            } else {
                ToolbarStyler.setLoginDrawer(
                    it,
                    findViewById(R.id.toolbar)
                )
            }
        }
    }

    private fun registerObservers() {
        // Each flow state maps to a navigation action in the login graph, or to leaving this
        // activity. Started, Completed, Processing and Idle move between fragments. Inspiration,
        // Itinerary and EndSettingsFlow open other screens. Welcome and Help close this flow.
        viewModel.formResultState.observe(this, EventObserver {
            when (it) {
                FlowState.Started -> {
                    Navigation
                        .findNavController(this, R.id.login_navigation_host)
                        .navigate(R.id.navigateToOperatorCode)
                }
                FlowState.Completed -> {
                    Navigation
                        .findNavController(this, R.id.login_navigation_host)
                        .navigate(R.id.navigateToPasscode)
                }
                FlowState.Processing -> {
                    Navigation
                        .findNavController(this, R.id.login_navigation_host)
                        .navigate(R.id.navigateToFormName)
                }
                is FlowState.Idle -> {
                    Navigation
                        .findNavController(this, R.id.login_navigation_host)
                        .navigate(R.id.navigateToFormDates)
                }
                is FlowState.Inspiration -> {
                    InspirationsActivity.openAsMain(this, it.referenceCode, it.newlyLogged)
                }
                is FlowState.Itinerary -> {
                    navigateAfterLogin(it.itineraryId, it.newlyLogged)
                }
                is FlowState.EndSettingsFlow -> {
                    // clearTop is false here, unlike the default navigateAfterLogin path, and this
                    // activity is not finished.
                    MainActivity.start(
                        this,
                        it.itineraryId,
                        false,
                        clearTop = false,
                        passcodeRequestedFromSettings = it.passcodeRequested
                    )
                }
                FlowState.Welcome -> {
                    // A required personal details launch continues to operator code only when no
                    // hardcoded user id is in use. With one, the screen just closes.
                    if (intent.hasExtra(FORM_MODE) && intent.getShortExtra(FORM_MODE, (-1).toShort()) == FormMode.REQUIRED_PERSONAL_DETAILS.value) {
                        val hasHardcodedUserId = itineraryHolder.hasItinerary() && getString(R.string.hardcoded_user_id).isNotBlank()
                        if (!hasHardcodedUserId) {
                            Navigation
                                .findNavController(this, R.id.login_navigation_host)
                                .navigate(R.id.navigateToOperatorCode)
                        } else{
                            finish()
                        }
                    } else {
                        // Otherwise Welcome acts as back. popBackStack returns false when there is
                        // nothing left to pop, and then the activity finishes.
                        val navigated = Navigation
                            .findNavController(this, R.id.login_navigation_host)
                            .popBackStack()
                        if (!navigated)
                            finish()
                    }
                }
                FlowState.Help -> {
                    finish()
                }
            }
        })

        // Every state other than ShowProgress dismisses the dialogs, so any new loading state
        // closes the progress dialog.
        viewModel.loadingState.observe(this, androidx.lifecycle.Observer {
            when (it) {
                is LoginViewState.ShowProgress -> {
                    showAlertDialog(getString(it.text))
                }
                else -> {
                    dismissDialogs()
                }
            }
        })

        viewModel.errorState.observe(this, EventObserver {
            handleError(it)
        })

        viewModel.nameState.observe(this, androidx.lifecycle.Observer {
            // Loads the emitted value as the form background image and puts a full-screen gradient
            // over it.
            Glide.with(this).load(it).into(findViewById<ImageView>(R.id.login_form_background))
            findViewById<ImageView>(R.id.login_form_background).foreground = ContextCompat.getDrawable(this, R.drawable.gradient_full_screen)
        })
    }

    private fun handleError(failure: LoginFailure) {
        LogUtils.logThrowable(failure.exception)
        // Picks an optional title and a message. Only the out-of-space case sets a title. Checks
        // run in order: API exceptions go by status code, then timeouts and network errors, then
        // the exact no-space message text, then a general fallback.
        val (title, message) = if (failure.exception is GalsatiaApiException) {
            val statusCode = (failure.exception as GalsatiaApiException).statusCode
            when {
                // 410 and 404 are tested before the range check. For example, 404 gives the
                // not-recognised message, and 500 passes every earlier branch and reaches the
                // backend connection message.
                statusCode == 410 || statusCode == 404 -> {
                    null to resources.getString(R.string.error_itinerary_not_recognised)
                }
                statusCode == 406 -> {
                    null to resources.getString(R.string.error_itinerary_not_ready)
                }
                // Codes below 300 or above 599 are treated as unknown. For example, 200 lands
                // here.
                300 > statusCode || 599 < statusCode -> {
                    null to resources.getString(R.string.error_api_unknown)
                }
                else -> {
                    null to resources.getString(R.string.error_backend_connection)
                }
            }
        } else if (failure.exception is SocketTimeoutException
            || NetworkMonitor.isNetworkError(failure.exception)
        ) {
            null to resources.getString(R.string.error_backend_connection)
        } else if (failure.exception.message == "write failed: ENOSPC (No space left on device)") {
            resources.getString(R.string.error_out_of_memory_title) to resources.getString(R.string.error_out_of_memory_message)
        } else {
            null to resources.getString(R.string.error_general_loading)
        }

        val hasItinerary = itineraryHolder.hasItinerary()
        val hardcodedUserId = getString(R.string.hardcoded_user_id)
        // The same hardcoded user id test as in navigation decides whether the button reads try
        // again or ok.
        val hasHardcodedUserId = hasItinerary && hardcodedUserId.isNotBlank()
        AlertDialog.Builder(this).apply {
            setTitle(title)
            setMessage(message)
            setPositiveButton(if (hasHardcodedUserId) R.string.try_again else R.string.ok) { _, _ ->
                if (hasHardcodedUserId && failure is LoginFailure.UnsuccessfulLogin) {
                    viewModel.loadItineraryByReference(failure.referenceCode)
                }
            }
            show()
        }
    }

    /**
     * Builds a progress dialog that cannot be cancelled by back or by touching outside, so it
     * stays until a non-progress loading state arrives.
     */
    private fun showAlertDialog(message: String) =
        ProgressDialog(this, R.style.AppAlertDialogStyle)
            .apply {
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                setMessage(message)
            }.also {
                // dismissDialogs runs before the new dialog is stored and shown, so any dialog
                // still showing is closed first and the new one is left alone.
                dismissDialogs()
            }.also { alertDialog = it }.show()

    /**
     * animate becomes the first load extra in the result intent, or is passed to MainActivity. In
     * both branches this activity then finishes.
     */
    private fun navigateAfterLogin(itineraryId: Long, animate: Boolean) {
        if (loginToNextItinerary) {
            LogUtils.logInfoForClass(
                LoginActivity::class.java,
                "load next itinerary $itineraryId and animate = $animate"
            )
            setResult(RESULT_OK, LoginIntents.createItineraryIntent(itineraryId, animate))
        } else {
            LogUtils.logInfoForClass(LoginActivity::class.java, "starting main activity for $itineraryId")
            MainActivity.start(this, itineraryId, animate)
        }

        finish()
    }

    /**
     * Each dialog is dismissed only if it is showing, so calling this repeatedly, or before any
     * dialog exists, does nothing.
     */
    private fun dismissDialogs() {
        loadingDialog?.let {
            if (it.isShowing) it.dismiss()
        }
        alertDialog?.let {
            if (it.isShowing) it.dismiss()
        }
    }

    private fun restoreOperatorState(savedInstanceState: Bundle?, loadNewSkipUserId: Boolean) {
        if (savedInstanceState == null) {
            // A fresh start passes only the new-user flag. The restored fields are used only when
            // a saved bundle exists.
            viewModel.applyOperatorData(isNewUser = loadNewSkipUserId)
        } else {
            viewModel.applyOperatorData(
                savedInstanceState.getParcelable(OPERATOR_DATA_KEY),
                savedInstanceState.getString(PASSCODE_USED_KEY),
                savedInstanceState.getBoolean(LOGIN_PROCESS_STARTED_KEY),
                loadNewSkipUserId
            )
        }
    }

    private fun restoreFormState(savedInstanceState: Bundle?, mode: FormMode, timezoneId: String?) {
        val name = savedInstanceState?.getString(FORM_NAME_KEY)
        val email = savedInstanceState?.getString(FORM_EMAIL_KEY)
        // The pair is rebuilt only when both values were restored. If either one is missing, for
        // example a name without an email, null is passed and the form gets no details.
        val details = if (name != null && email != null) (name to email) else null
        viewModel.loadItineraryForm(mode, details, timezoneId)
    }

}
