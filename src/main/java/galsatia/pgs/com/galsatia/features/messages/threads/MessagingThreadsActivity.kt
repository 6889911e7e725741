/*
 * Shows a list of message threads and lets the user switch which itinerary is current. onCreate
 * sets the layout, subscribes to MessagesViewModel, attaches a MessageThreadAdapter that also
 * holds the view model, and then asks the view model to load itineraries. The title and thread
 * list arrive through plain observers. Switch prompts and itinerary ids arrive as one-shot events
 * through EventObserver. One itinerary-id event either opens MessagesActivity or goes back,
 * depending on the launch extra; the other always opens MessagesActivity.
 */
package galsatia.pgs.com.galsatia.features.messages.threads

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.galsatia.apps.redmountain.R
import javax.inject.Inject
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import galsatia.pgs.com.galsatia.features.messages.MessagesActivity
import galsatia.pgs.com.galsatia.features.messages.MessagesViewModel
import app.flight.notification.events.FlightUpdateNotificationDialogEvent
import app.flight.notification.events.FlightsReminderDialogEvent
import app.flight.notification.events.MessageDialogEvent
import app.flight.notification.events.NotificationDialogEvent
import app.flight.notification.events.OverlayNotificationDialogEvent
import app.flight.notification.events.SingleNotificationDialogEvent
import app.messages.threads.MessageThreadAdapter
import app.util.EventObserver
import app.util.ViewModelFactory

class MessagingThreadsActivity : BaseActivity() {

    companion object {

        /**
         * @param rebuildStack If true, switching to the current itinerary opens [MessagesActivity]
         * instead of returning to the previous screen.
         */
        fun start(context: Context, rebuildStack: Boolean = false) {
            context.startActivity(Intent(context, MessagingThreadsActivity::class.java).apply {
                // Read back only by the itineraryIdState observer, which treats a missing extra as
                // false.
                putExtra(REBUILD_STACK_ON_SWITCH_TO_CURRENT, rebuildStack)
            })
        }

        /**
         * The key is shared by start and the observer, so both must use this constant.
         */
        private const val REBUILD_STACK_ON_SWITCH_TO_CURRENT = "REBUILD_STACK_ON_SWITCH_TO_CURRENT"
    }

    /**
     * A stateless singleton used as the Cancel button of the switch dialog; it only dismisses, so
     * the itinerary stays unchanged.
     */
    private object DismissDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * The viewModels delegate reads this factory only on the first access to viewModel, so it must
     * be set by then; here that first access is in onCreate, after super.onCreate.
     */
    @Inject
    lateinit var viewModelInjectionFactory: ViewModelFactory<MessagesViewModel>

    /**
     * Assigned in onCreate after the observers are registered. LiveData delivers values only once
     * the activity is started, so the messagesState observer never sees this unset.
     */
    private lateinit var adapter: MessageThreadAdapter

    private val viewModel: MessagesViewModel by viewModels { viewModelInjectionFactory }

    override fun onMessagingNotificationReceived(event: MessageDialogEvent) {
        // Ignored on this screen.
    }

    override fun onNotificationReceived(event: NotificationDialogEvent) {
        // Ignored on this screen.
    }

    override fun onOverlayNotificationReceived(event: OverlayNotificationDialogEvent) {
        // Ignored on this screen.
    }

    override fun onSingleNotificationReceived(event: SingleNotificationDialogEvent) {
        // Ignored on this screen.
    }

    override fun onFlightReminderReceived(event: FlightsReminderDialogEvent) {
        // Ignored on this screen.
    }

    override fun onFlightUpdateNotificationReceived(event: FlightUpdateNotificationDialogEvent) {
        // Ignored on this screen.
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_messaging_threads)

        // Registering the observers before loadItineraries means no state change from the load is
        // missed.
        observeViewModel()

        adapter = MessageThreadAdapter(viewModel)

        findViewById<RecyclerView>(R.id.message_threads_recycler).adapter = adapter
        // Results come back through textState and messagesState rather than as a return value.
        viewModel.loadItineraries()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to this screen counts as another screen view.
        viewModel.sendAnalyticsEvent(R.string.ga_event_category_screen_view, R.string.ga_messaging_threads_activity_name)
    }

    private fun observeViewModel() {
        viewModel.textState.observe(this, Observer { title -> setTitle(title) })
        viewModel.messagesState.observe(this, Observer { threads -> adapter.setThreads(threads) })
        // The event payload is destructured into the itinerary id and its display name.
        viewModel.switchState.observe(this, EventObserver { (id, name) -> showSwitchDialog(id, name) })
        viewModel.itineraryIdState.observe(this, EventObserver { itineraryId ->
            if (intent.getBooleanExtra(REBUILD_STACK_ON_SWITCH_TO_CURRENT, false))
                // With the extra set, a fresh MessagesActivity is opened for the id; otherwise the
                // user goes back to the previous screen.
                MessagesActivity.start(this, itineraryId)
            else
                onBackPressed()
        })
        // Unlike itineraryIdState, this event always opens MessagesActivity, whatever the launch
        // extra says.
        viewModel.itinerarySwitchState.observe(this, EventObserver { itineraryId ->
            MessagesActivity.start(this, itineraryId)
        })
    }

    /**
     * Inserts the name into the switching_message resource with String.format and shows the dialog
     * at once through also. The builder is returned but the observer ignores it. Only OK passes
     * the id to switchItinerary.
     */
    private fun showSwitchDialog(id: Long, name: String): AlertDialog.Builder =
        AlertDialog.Builder(this)
                .setMessage(String.format(getString(R.string.switching_message), name))
                .setPositiveButton(getString(R.string.ok)) { _, _ -> viewModel.switchItinerary(id) }
                .setNegativeButton(getString(R.string.cancel), DismissDialogListener)
                .also { it.create().show() }
}
