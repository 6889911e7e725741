/*
 * Shows saved trips in a RecyclerView and sends each row's open and delete taps to
 * SavedTripsViewModel. onCreateViewHolder inflates a row and attaches both click listeners once
 * per holder, and onBindViewHolder refills and restyles the row on every bind. The rows come from
 * ItemListAdapter through getItem and items, and removeTripById edits that list directly and then
 * notifies the RecyclerView.
 */
package app.injection.trips

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.list.ItemListAdapter
import com.galsatia.apps.redmountain.R
import galsatia.pgs.com.galsatia.features.trips.SavedTripsViewModel
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class TripsAdapter(private val viewModel: SavedTripsViewModel) : ItemListAdapter<TripModel, TripsAdapter.TripViewHolder>() {

    /**
     * Styling is rebuilt on every bind because holders are reused. A null date leaves the date
     * view empty.
     */
    override fun onBindViewHolder(holder: TripViewHolder, position: Int) {
        val trip = getItem(position)
        holder.dateView.text = trip.date
        holder.titleView.text = trip.title
        // The current trip gets the accent background and white text, and its open button shows
        // the current label instead of open.
        if (trip.isCurrent) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.accent_color))
            holder.dateView.setTextColor(Color.WHITE)
            holder.titleView.setTextColor(Color.WHITE)

            // Both branches set the delete button's background and text colour, so a recycled
            // holder does not keep the previous trip's look.
            holder.deleteButton.setBackgroundResource(R.drawable.btn_trips_current_background)
            holder.deleteButton.setTextColor(Color.BLACK)
            holder.openButton.setBackgroundResource(R.drawable.btn_trips_current_background)
            holder.openButton.setText(R.string.current)
            holder.openButton.setTextColor(Color.BLACK)
        } else {
            holder.itemView.background = ContextCompat.getDrawable(holder.itemView.context, R.drawable.shape_my_trips_inactive_background)
            holder.dateView.setTextColor(Color.BLACK)
            holder.titleView.setTextColor(Color.BLACK)
            holder.deleteButton.setBackgroundResource(R.drawable.button_selector)
            holder.deleteButton.setTextColor(Color.WHITE)
            holder.openButton.setBackgroundResource(R.drawable.button_selector)
            holder.openButton.setText(R.string.open)
            holder.openButton.setTextColor(Color.WHITE)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TripViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_trips_list_itinerary_element, parent, false)
        val viewHolder = TripViewHolder(view)
        // The listener reads adapterPosition at tap time, so a recycled holder acts on the trip it
        // now shows. NO_POSITION means the holder is not tied to an item, so the tap is only
        // logged.
        viewHolder.deleteButton.setOnClickListener {
            val position = viewHolder.adapterPosition
            if (position != RecyclerView.NO_POSITION) {
                val trip = getItem(position)
                LogUtils.logInfoForClass(this.javaClass, "Removing itinerary at pos $position with ref: ${trip.referenceNumber}")
                if (position < items.size) {
                    viewModel.deleteTrip(trip)
                } else {
                    LogUtils.logWarning("Position higher than adapter items size")
                }
            } else {
                LogUtils.logWarning("no position while trying to delete")
            }
        }
        viewHolder.openButton.setOnClickListener {
            val position = viewHolder.adapterPosition
            if (position != RecyclerView.NO_POSITION) {
                val trip = getItem(position)
                LogUtils.logInfoForClass(this.javaClass, "Open button clicked, tripmode ref:" + trip.referenceNumber + ", isInsp:" + trip.isInspiration)
                // Passes the tapped trip's reference, inspiration flag and possibly null nesting
                // configuration.
                viewModel.openTrip(trip.referenceNumber, trip.isInspiration, trip.nestingConfiguration)
            } else {
                LogUtils.logWarning("no position while trying to open")
            }
        }
        return viewHolder
    }


    /**
     * Scans items in order and removes only the first trip whose id matches. For example, with ids
     * [5, 7, 9] and id 7, it removes index 1 and calls notifyItemRemoved(1). If nothing matches or
     * the list is empty, nothing changes.
     */
    fun removeTripById(id: Long) {
        LogUtils.logInfoForClass(TripsAdapter::class.java, "Want to remove trip from adapter id: $id")
        val lastIndex = items.size - 1
        if (lastIndex >= 0) {
            for (i in 0..lastIndex) {
                if (items[i].id == id) {
                    LogUtils.logInfoForClass(TripsAdapter::class.java, "Item found, removing")
                    items.removeAt(i)
                    notifyItemRemoved(i)
                    // The range was fixed from the old size, so continuing after removeAt could
                    // index past the end of the shortened list.
                    break
                }
            }
        }
    }

    /**
     * Looks up the four row views once so binds and clicks reuse them; both buttons are TextViews.
     */
    class TripViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val dateView: TextView = itemView.findViewById(R.id.date_tv)
        val titleView: TextView = itemView.findViewById(R.id.title_tv)
        val openButton: TextView = itemView.findViewById(R.id.open_btn)
        val deleteButton: TextView = itemView.findViewById(R.id.delete_btn)
    }
}
