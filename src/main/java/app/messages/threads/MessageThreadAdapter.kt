package app.messages.threads

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.messaging.model.MessagingThread
import com.galsatia.apps.redmountain.R
import galsatia.pgs.com.galsatia.features.messages.MessagesViewModel
import galsatia.pgs.com.galsatia.model.MessageType

/**
 * Lists messaging threads for the messages screen; a tap on a row hands the thread's itinerary to
 * the shared view model.
 */
class MessageThreadAdapter(val viewModel: MessagesViewModel) :
        RecyclerView.Adapter<MessageThreadAdapter.ThreadViewHolder>() {
    private val threads = mutableListOf<MessagingThread>()

    inner class ThreadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(thread: MessagingThread) {
            with(itemView) {
                findViewById<TextView>(R.id.messagingThreadTitle).text = thread.title
                // Rows are recycled, so both branches must set the badge visibility; dropping the
                // else branch would leave a stale count from a previous thread on a thread with no
                // unread messages.
                if (thread.unreadCount > 0) {
                    findViewById<TextView>(R.id.messagingThreadBadge).apply {
                        visibility = View.VISIBLE
                        text = thread.unreadCount.toString()
                    }
                } else {
                    findViewById<TextView>(R.id.messagingThreadBadge).apply {
                        visibility = View.GONE
                    }
                }
                findViewById<TextView>(R.id.messagingThreadText).apply {
                    text = thread.text
                    // The tint is set on the row's own background drawable, so sent threads get
                    // the accent colour and every other type gets the grey.
                    background.setTint(
                        itemView.context.getColor(
                            when(thread.type) {
                                MessageType.SENT -> R.color.accent_color
                                else -> R.color.black_40_color
                            }
                        )
                    )
                }

                setOnClickListener {
                    // A null title is passed on as an empty string, so the view model never
                    // receives null here.
                    viewModel.selectItinerary(thread.itineraryId, thread.title ?: "")
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThreadViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_messaging_thread, parent, false
        )
        return ThreadViewHolder(view)
    }

    override fun getItemCount(): Int = threads.size

    override fun onBindViewHolder(holder: ThreadViewHolder, position: Int) {
        holder.bind(threads[position])
    }

    /**
     * Replaces the whole list and redraws every row; an empty list clears the screen.
     */
    fun setThreads(data: List<MessagingThread>) {
        threads.clear()
        threads.addAll(data)
        notifyDataSetChanged()
    }
}
