/*
 * Renders a message thread in a RecyclerView: date separators and messages, with messages laid out
 * by sent, received or notification type. updateMessages replaces the whole list, stores the
 * flight id and redraws every row. Each message row shows text with clickable URLs and a time. Its
 * button opens flight details when both the adapter's and the message's flight ids are set,
 * otherwise the message URL if one exists, and is hidden when neither applies. getItemViewType and
 * onCreateViewHolder must use the same type codes.
 */
package app.messages.di

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.buttons.DateFormats
import app.ui.viewutils.setTextWithClickableUrl
import com.galsatia.apps.redmountain.R
import kotlinx.android.synthetic.main.item_message_date_separator.view.*
import kotlinx.android.synthetic.main.item_message_received.view.*
import galsatia.pgs.com.galsatia.features.flights.view.details.FlightDetailsActivity
import galsatia.pgs.com.galsatia.features.flights.view.list.FlightsActivity
import galsatia.pgs.com.galsatia.model.MessageType

class MessageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View-type codes; 0, used for messages with no matching type, has no constant and falls to
     * the else branch.
     */
    companion object {
        private const val DATE_SEPARATOR = 4
        private const val SENT = 1
        private const val RECEIVED = 2
        private const val NOTIFICATION = 3
    }

    /**
     * The adapter's own list; updateMessages copies items into it, so later changes to the
     * caller's list do not show.
     */
    private val messages: MutableList<MessagingItem> = mutableListOf()

    /**
     * Null until the first updateMessages call, so no flight button is wired before then.
     */
    private var flightId: Long? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // For example, type code 0 falls through to else and gets the received layout, the same as
        // codes 2 and 3.
        val layoutId = when (viewType) {
            SENT -> R.layout.item_message_sent
            RECEIVED, NOTIFICATION -> R.layout.item_message_received
            DATE_SEPARATOR -> R.layout.item_message_date_separator
            else -> R.layout.item_message_received
        }
        val view = inflater.inflate(layoutId, parent, false)
        return MessageViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val message = messages[position]
        when (message) {
            is MessagingItem.MessageItem -> {
                bindMessageItem(message, holder.itemView)
            }
            is MessagingItem.Separator -> {
                // The separator shows its date as a full weekday date.
                holder.itemView.messaging_date_separator.text = DateFormats.getWeekdayFullDateFormat().print(message.date)
            }
        }
    }

    fun updateMessages(messagingItems: List<MessagingItem>, flightId: Long) {
        this.flightId = flightId
        messages.clear()
        messages.addAll(messagingItems)
        // Every row is rebound; no per-item change is computed.
        notifyDataSetChanged()
    }

    override fun getItemCount() = messages.size

    override fun getItemViewType(position: Int): Int {
        // Anything that is not a MessageItem, that is a Separator, becomes DATE_SEPARATOR.
        val message = messages[position] as? MessagingItem.MessageItem
        return if (message != null) {
            when (message.type) {
                MessageType.SENT -> SENT
                MessageType.RECEIVED -> RECEIVED
                MessageType.NOTIFICATION -> NOTIFICATION
                // Messages without a known type use the received layout
                else -> 0
            }
        } else {
            DATE_SEPARATOR
        }
    }

    private fun bindMessageItem(message: MessagingItem.MessageItem, view: View) {
        val intId = message.flightId
        // Both ids must be present for the flight button; otherwise the row falls back to the
        // message URL.
        if (flightId != null && intId != null) {
            // The listener and visibility are set on every bind because recycled rows keep their
            // earlier state.
            view.message_button.setOnClickListener {
                navigateToFlight(intId, view.context)
            }
            view.message_button.visibility = View.VISIBLE
        } else {
            val url = message.url
            if (url.isNullOrBlank()) {
                view.message_button.visibility = View.GONE
            } else {
                view.message_button.setOnClickListener(MessageUrlClickListener(message, view))
                view.message_button.visibility = View.VISIBLE
            }
        }
        message.text?.let {
            view.message_text.setTextWithClickableUrl(it)
        }

        // The time uses Joda's short time format for the default locale.
        view.message_time.text = message.date.toString(org.joda.time.format.DateTimeFormat.shortTime())
    }

    /**
     * The parameter flightId shadows the adapter's field; this.flightId is the adapter-level id.
     * Tablets open the flight list with only that id, phones open details with both. The !! cannot
     * fail here: the button is only wired when the field is non-null, and updateMessages only
     * assigns non-null values.
     */
    private fun navigateToFlight(flightId: Int, context: Context) {
        if(context.resources.getBoolean(R.bool.isTablet)) {
            FlightsActivity.start(context, this.flightId!!)
        } else {
            FlightDetailsActivity.startFromIds(context, this.flightId!!, flightId)
        }
    }

    /**
     * A plain holder; binding reaches child views through synthetic properties on itemView.
     */
    inner class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
