/*
 * Decides where the app goes after launch. onCreate attaches observers to the view model's result
 * and error streams, has the view model register two database-upgrade broadcast receivers, and
 * then calls loadStart. Each result sends the user to the main screen, the personal-details form
 * or login after a one-second delay, then finishes this activity with a fade-out; an inspiration
 * result opens at once. Upgrade broadcasts and the application's upgradeRunning flag show a dialog
 * that cannot be cancelled and is kept in upgradingDialog. The end broadcast and onStop dismiss
 * that dialog.
 */
package galsatia.pgs.com.galsatia.features.start

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import com.galsatia.apps.redmountain.R
import dagger.android.support.DaggerAppCompatActivity
import javax.inject.Inject
import app.di.setters.MainApplication
import app.buttons.ItineraryLogger
import galsatia.pgs.com.galsatia.features.home.view.MainActivity
import galsatia.pgs.com.galsatia.features.inspirations.view.activity.InspirationsActivity
import galsatia.pgs.com.galsatia.features.login.FormMode
import galsatia.pgs.com.galsatia.features.login.LoginActivity
import app.util.EventObserver
import app.util.ViewModelFactory
import app.injection.start.StartViewModel
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class StartActivity : DaggerAppCompatActivity() {

    /**
     * Null until an upgrade dialog is first shown; holds the latest one so the end receiver and
     * onStop can dismiss it.
     */
    private var upgradingDialog: AlertDialog? = null

    /**
     * Dagger injects this field; the viewModels delegate below only calls the factory on first
     * access, which happens after injection.
     */
    @Inject
    lateinit var viewModelInjectionFactory: ViewModelFactory<StartViewModel>

    /**
     * Created lazily on first read and kept across configuration changes by the activity's
     * ViewModel store.
     */
    val viewModel: StartViewModel by viewModels { viewModelInjectionFactory }

    // Shows a blocking dialog while the database is being upgraded
    val dbUpgradeStartReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            upgradingDialog = AlertDialog.Builder(this@StartActivity)
                .setCancelable(false)
                .setMessage(R.string.app_upgrading)
                .show()
        }
    }

    // Hides the upgrade dialog and opens the upgraded itinerary, if any
    val dbUpgradeEndReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (upgradingDialog != null) {
                upgradingDialog!!.dismiss()
            }
            // -1 marks "no itinerary": an end broadcast without the extra only dismisses the
            // dialog and opens nothing.
            val itineraryId = intent.getLongExtra("itineraryId", -1L)
            if (itineraryId != -1L) {
                MainActivity.startAfterDbUpgrade(this@StartActivity, itineraryId)
            }
        }
    }

    fun openLogin() {
        // The Handler is bound to the calling thread's looper, which is the main thread here. The
        // 1000 ms delay keeps the start screen visible before it is replaced, and the 0 enter
        // animation leaves only this screen's fade-out.
        Handler().postDelayed({
            LoginActivity.startLogin(this)
            finish()
            overridePendingTransition(0, R.anim.fade_out)
        }, 1000L)
    }

    fun openPersonalDetailsForm(timeZone: String) {
        Handler().postDelayed({
            // The itinerary's time zone is passed on so the form can fill it in.
            LoginActivity.startWithFormMode(this, FormMode.REQUIRED_PERSONAL_DETAILS, timeZone)
            finish()
            overridePendingTransition(0, R.anim.fade_out)
        }, 1000L)
    }

    fun openMain(itineraryId: Long, newlyLogged: Boolean) {
        Handler().postDelayed({
            LogUtils.logDebugForClass(javaClass, "starting main for $itineraryId")
            MainActivity.start(this, itineraryId, newlyLogged)
            finish()
            overridePendingTransition(0, R.anim.fade_out)
        }, 1000L)
    }

    fun registerObservers() {
        viewModel.getResults().observe(this, EventObserver {
            // Any outcome not matched by the three branches, including a not-logged-in result,
            // falls through to login.
            when (it) {
                is ItineraryLogger.LogOutcome.ItineraryResult -> openMain(it.itinerary.id, it.newlyLogged)
                is ItineraryLogger.LogOutcome.StayWithoutMandatoryFieldsResult -> openPersonalDetailsForm(it.itinerary.mTimeZone)
                is ItineraryLogger.LogOutcome.InspirationResult -> {
                    // Unlike the other branches, this one has no delay and no transition override.
                    InspirationsActivity.openAsMain(this, it.inspiration.referenceCode, it.newlyLogged)
                    finish()
                }
                else -> openLogin()
            }
        })
        // Every error is logged and then handled like a missing login, so the user always leaves
        // this screen.
        viewModel.getErrors().observe(this, EventObserver {
            LogUtils.logThrowable(it)
            openLogin()
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observers are attached before loadStart() so the first destination or error is not missed.
        registerObservers()
        // The action strings must match the ones the upgrade broadcasts are sent with, or the
        // dialog never appears or never closes.
        viewModel.registerReceiversWithFilters(
            dbUpgradeStartReceiver to IntentFilter("dbUpgradeStartIntent"),
            dbUpgradeEndReceiver to IntentFilter("dbUpgradeEndIntent")
        )
        viewModel.loadStart()
    }

    override fun onResume() {
        super.onResume()
        // Handles an upgrade that was already running when the screen became visible, whose start
        // broadcast may not have reached the receiver.
        if ((application as MainApplication).upgradeRunning) {
            upgradingDialog = AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.app_upgrading)
                .show()
        }
    }

    override fun onStop() {
        super.onStop()
        // Receivers are removed and the dialog is closed once the screen is no longer visible.
        viewModel.unregisterReceivers(dbUpgradeStartReceiver, dbUpgradeEndReceiver)
        upgradingDialog?.dismiss()
    }
}
