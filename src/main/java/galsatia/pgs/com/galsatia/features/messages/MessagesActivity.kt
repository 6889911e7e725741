/*
 * Shows one itinerary's conversation in a list that starts from the bottom and lets the traveller
 * type and send a message. All data comes from MessagesViewModel; the activity only picks which
 * itinerary to load and reacts to the view model's events. Loading goes through selectItinerary,
 * then either itineraryIdState or the chain switchState, switchItinerary and itinerarySwitchState,
 * and finally loadMessages, which fills the title and the rows.
 */
package galsatia.pgs.com.galsatia.features.messages

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.app.TaskStackBuilder
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.messages.di.MessageAdapter
import app.util.EventObserver
import app.util.ViewModelFactory
import com.galsatia.apps.redmountain.R
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import galsatia.pgs.com.galsatia.features.home.view.MainActivity
import galsatia.pgs.com.galsatia.features.messages.threads.MessagingThreadsActivity
import javax.inject.Inject

/**
 * The conversation with the operator for one itinerary: received messages, notification history
 * and the traveller's own messages, with a field to send a new one.
 */
class MessagesActivity : BaseActivity() {

    companion object {

        /** Opens the conversation of the current itinerary. */
        fun start(context: Context) {
            context.startActivity(Intent(context, MessagesActivity::class.java))
        }

        /** Opens the conversation of [itineraryId], switching to that itinerary first if needed. */
        fun start(context: Context, itineraryId: Long) {
            context.startActivity(createIntent(context, itineraryId))
        }

        /** Tap action of a message notification; back from the conversation leads to the home screen. */
        fun createNotificationIntent(context: Context, itineraryId: Long): PendingIntent {
            val mainIntent = Intent(context, MainActivity::class.java)
            // MainActivity sits under the conversation in the built task stack, so it receives the
            // itinerary id too.
            mainIntent.putExtra("EXTRA_INTENT_ID", itineraryId)
            // The request code is the itinerary id, so each itinerary keeps its own pending
            // intent, and FLAG_UPDATE_CURRENT refreshes that intent's extras.
            return TaskStackBuilder.create(context)
                .addNextIntent(mainIntent)
                .addNextIntent(createIntent(context, itineraryId))
                .getPendingIntent(itineraryId.toInt(), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)!!
        }

        private fun createIntent(context: Context, itineraryId: Long) =
            Intent(context, MessagesActivity::class.java).also { putItineraryId(it, itineraryId) }
    }

    @Inject
    lateinit var viewModelFactory: ViewModelFactory<MessagesViewModel>

    private val viewModel: MessagesViewModel by viewModels { viewModelFactory }

    private val adapter = MessageAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_messages)

        val recycler = findViewById<RecyclerView>(R.id.messages_recycler)
        // stackFromEnd keeps a short conversation anchored at the bottom, next to the input field.
        recycler.layoutManager = LinearLayoutManager(this).apply { stackFromEnd = true }
        recycler.adapter = adapter

        val input = findViewById<EditText>(R.id.message_input)
        findViewById<Button>(R.id.message_send).setOnClickListener {
            // Blank or whitespace-only text is ignored. The field is cleared at once, before the
            // server answers.
            val text = input.text.toString().trim()
            if (text.isNotEmpty()) {
                viewModel.sendMessage(text)
                input.text.clear()
            }
        }

        viewModel.textState.observe(this, Observer { title = it })
        // The adapter receives the itinerary id along with the rows. The list then jumps to the
        // last row, the newest message after sorting.
        viewModel.conversationState.observe(this, Observer { (items, itineraryId) ->
            adapter.updateMessages(items, itineraryId)
            recycler.scrollToPosition(items.size - 1)
        })
        // errorState carries string resource ids, which are shown as short toasts.
        viewModel.errorState.observe(this, EventObserver { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() })
        // The itinerary asked for is either the current one or is switched to without asking.
        viewModel.itineraryIdState.observe(this, EventObserver { viewModel.loadMessages() })
        // The title in the pair is not used here.
        viewModel.switchState.observe(this, EventObserver { (id, _) -> viewModel.switchItinerary(id) })
        viewModel.itinerarySwitchState.observe(this, EventObserver { viewModel.loadMessages() })

        // -1 loads the current itinerary's conversation directly. Any other id is first compared
        // with the current itinerary by selectItinerary.
        if (itineraryId == -1L) {
            viewModel.loadMessages()
        } else {
            viewModel.selectItinerary(itineraryId, "")
        }
    }

    /** The other trips' conversations are one tap away, in the threads list. */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(Menu.NONE, R.id.action_threads, Menu.NONE, R.string.messaging_threads)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        R.id.action_threads -> {
            MessagingThreadsActivity.start(this)
            true
        }
        else -> super.onOptionsItemSelected(item)
    }
}
