/*
 * Shows a settings screen whose cards are filled from the view model's itinerary LiveData: a
 * notifications switch, an editable client name, and, for stay itineraries, hotel cards that open
 * LoginActivity in a chosen form mode. onCreate sets the layout, registers observers, wires the
 * views and then asks the view model to load the itinerary, so every card update arrives through
 * the itinerary observer. User edits go back through changeName and setNotificationsEnabled.
 * Errors arrive as one-shot events that are shown as a toast and logged. The opened event is sent
 * only on a fresh start, and a screen view is sent on every resume.
 */
package galsatia.pgs.com.galsatia.features.settings.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.galsatia.apps.redmountain.R
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_settings.*
import kotlinx.android.synthetic.main.activity_settings.view.*
import kotlinx.android.synthetic.main.view_settings_hotel_card.view.*
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import app.inject.repository.ItineraryData
import galsatia.pgs.com.galsatia.features.login.FormMode
import galsatia.pgs.com.galsatia.features.login.LoginActivity
import galsatia.pgs.com.galsatia.features.settings.SettingsViewModel
import galsatia.pgs.com.galsatia.model.Itinerary
import app.util.EventObserver
import app.util.ViewModelFactory
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class SettingsActivity : BaseActivity() {

    @Inject
    lateinit var viewModelInjectionFactory: ViewModelFactory<SettingsViewModel>

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, SettingsActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Resolved lazily, so the injected factory is first read when registerObservers touches
     * viewModel, after super.onCreate.
     */
    private val viewModel: SettingsViewModel by viewModels { viewModelInjectionFactory }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        registerObservers()
        setupViews()
        viewModel.loadItinerary()
        // The bundle is null only on a fresh start, so recreating the activity, for example on
        // rotation, does not send the opened event again.
        if (savedInstanceState == null) {
            viewModel.sendAnalyticsEvent(
                R.string.ga_event_category_settings,
                R.string.ga_event_action_settings_opened
            )
        }
    }

    private fun registerObservers() {
        viewModel.itineraryData.observe(this, Observer { data ->
            settings_notification_card_switch.isChecked = data.areNotificationsEnabled
            updateNotificationsCard(data.itineraryData?.itinerary)
            updateNameCard(data.itineraryData?.itinerary)
            // Hotel cards are shown only for "stay" itineraries that have user data and no current
            // nesting configuration. Otherwise they keep the visibility the layout gives them.
            if (data.itineraryData?.itinerary?.type == "stay" &&
                data.itineraryData.userData != null &&
                !data.itineraryData.itinerary.hasCurrentNestingConfiguration()
            ) {
                updateHotelCard(data.itineraryData)
            }
        })
        viewModel.errorData.observe(this, EventObserver { pair ->
            Toast.makeText(this, getString(pair.first), Toast.LENGTH_SHORT).show()
            // When the event carries no throwable, an exception is built from the same message so
            // the error is still logged.
            LogUtils.logThrowable(pair.second ?: Exception(getString(pair.first)))
        })
    }

    private fun updateNotificationsCard(itinerary: Itinerary?) {
        // The card is hidden only once an itinerary is known and the operator feature is off. A
        // null itinerary leaves the card as it is, and nothing here shows it again.
        if (itinerary != null && !itinerary.isOperatorUserFeatureNotifications()) {
            settings_notification_card_view.visibility = View.GONE
        }
    }

    private fun updateNameCard(itinerary: Itinerary?) {
        if (itinerary?.clientName == null) {
            settings_name_card_view.visibility = View.GONE
            return
        }
        settings_name_card_view.visibility = View.VISIBLE
        // For example, a clientName of "Ana Ruiz" that matches a client whose friendlyName is
        // "Ana" shows "Ana". With no match or a null friendlyName, the text falls back to
        // clientName.
        val client = itinerary.clients.firstOrNull { it.fullname == itinerary.clientName }
        settings_name_card_input.setText(client?.friendlyName ?: itinerary.clientName)
        // The input stays unfocusable until it is touched, even though setupViews requests focus.
        settings_name_card_input.isFocusable = false
        settings_name_card_input.setOnTouchListener(FocusOnTouchListener)
        // Saves the name on search/done or Enter; any other action is consumed.
        settings_name_card_input.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_SEARCH ||
                event != null &&
                event.action == KeyEvent.ACTION_DOWN &&
                event.keyCode == KeyEvent.KEYCODE_ENTER
            ) {
                viewModel.changeName(settings_name_card_input.text.toString())
                // Returning false after saving lets the framework's default handling of the action
                // run as well.
                false
            } else {
                true
            }
        }
    }

    private fun setupViews() {
        settings_name_card_input.requestFocus()
        settings_notification_card_switch.setOnCheckedChangeListener { _, enabled ->
            viewModel.setNotificationsEnabled(enabled)
        }
    }

    // Makes the name input editable once it is touched.
    private object FocusOnTouchListener : View.OnTouchListener {
        /**
         * Returning false leaves the touch to the input's own handling, so the same touch that
         * enables focus also reaches the field.
         */
        override fun onTouch(v: View, event: MotionEvent?): Boolean {
            v.isFocusable = true
            v.isFocusableInTouchMode = true
            return false
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so coming back from LoginActivity also records a screen view.
        viewModel.sendAnalyticsEvent(
            R.string.ga_event_category_screen_view,
            R.string.ga_settings_activity_name
        )
    }

    private fun updateHotelCard(itineraryData: ItineraryData) {
        // The caller has already checked that userData is not null. For example, push enabled with
        // mobile disabled shows only the passcode request. Any other case shows the details card,
        // and also the dates card when both name and email are set.
        if (itineraryData.userData!!.pushEnabled && !itineraryData.userData.mobileEnabled) {
            showPasscodeRequestCard(itineraryData.itinerary.mTimeZone)
        } else {
            showEditDetailsCard(itineraryData.itinerary.mTimeZone)
            if (itineraryData.userData.name != null && itineraryData.userData.email != null) {
                showEditDatesCard(itineraryData.itinerary.mTimeZone)
            }
        }
    }

    /**
     * The dates and details cards share the hotel card layout. They differ only in their strings
     * and in the FormMode sent to LoginActivity together with the itinerary time zone.
     */
    private fun showEditDatesCard(timeZone: String) {
        settings_dates_card.visibility = View.VISIBLE
        settings_dates_card.settings_hotel_card_header.text = getString(R.string.settings_edit_dates_header)
        settings_dates_card.settings_hotel_card_description.text =
            getString(R.string.settings_edit_dates_description)
        settings_dates_card.settings_hotel_card_button.text = getString(R.string.settings_edit_dates_button)
        settings_dates_card.settings_hotel_card_button.setOnClickListener {
            LoginActivity.startWithFormMode(
                this,
                FormMode.DATES,
                timeZone
            )
        }
    }

    private fun showEditDetailsCard(timeZone: String) {
        settings_details_card.visibility = View.VISIBLE
        settings_details_card.settings_hotel_card_header.text = getString(R.string.settings_edit_details_header)
        settings_details_card.settings_hotel_card_description.text =
            getString(R.string.settings_edit_details_description)
        settings_details_card.settings_hotel_card_button.text = getString(R.string.settings_edit_details_button)
        settings_details_card.settings_hotel_card_button.setOnClickListener {
            LoginActivity.startWithFormMode(
                this,
                FormMode.DETAILS,
                timeZone
            )
        }
    }

    /**
     * Uses the details card slot and hides its description, so this card and the details card are
     * never shown together.
     */
    private fun showPasscodeRequestCard(timeZone: String) {
        settings_details_card.visibility = View.VISIBLE
        settings_details_card.settings_hotel_card_header.text =
            getString(R.string.settings_passcode_request_header)
        settings_details_card.settings_hotel_card_description.visibility = View.GONE
        settings_details_card.settings_hotel_card_button.text = getString(R.string.settings_passcode_request_button)
        settings_details_card.settings_hotel_card_button.setOnClickListener {
            LoginActivity.startWithFormMode(
                this,
                FormMode.PASSCODE,
                timeZone
            )
        }
    }
}
