/*
 * Shows Day items in a RecyclerView, loads each image with Glide and reports taps to
 * SummaryViewModel along with the current hide-numbers flag. showDays replaces the whole list and
 * the flag, then rebinds every row, so callers pass the full list each time.
 */
package app.injection.summary

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galsatia.apps.redmountain.R
import galsatia.pgs.com.galsatia.features.summary.SummaryViewModel

class SummaryAdapter(private val summaryViewModel: SummaryViewModel) : RecyclerView.Adapter<SummaryAdapter.DayViewHolder>() {
    val days = arrayListOf<Day>()
    private var hideDayNumbers = false

    override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
        holder.bind(days[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_day, parent, false)
        return DayViewHolder(itemView)
    }

    /**
     * The flag is stored before notifyDataSetChanged, so every rebound row reads the new value.
     */
    fun showDays(days: List<Day>, hideDayNumbers: Boolean) {
        this.hideDayNumbers = hideDayNumbers
        this.days.clear()
        this.days.addAll(days)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return days.size
    }

    inner class DayViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        fun bind(day: Day) {

            com.bumptech.glide.Glide.with(itemView)
                .load(day.imagePath)
                .into(itemView.findViewById<ImageView>(R.id.dayImage)!!)

            val dayLabelTextView = itemView.findViewById<TextView>(R.id.dayLabel)!!
            dayLabelTextView.text = day.label

            // When numbers are hidden, the number view is hidden as well.
            val dayNumberTextView = itemView.findViewById<TextView>(R.id.dayNumber)!!
            // The number shows only when numbers aren't hidden and numberText is non-null. For
            // example, 3 is formatted with day_format and shown, while null sets the view to GONE,
            // so stale text from a recycled row stays hidden.
            if (!hideDayNumbers) {
                day.numberText?.let{
                    dayNumberTextView.text = dayNumberTextView.resources.getString(R.string.day_format, it)
                }
                dayNumberTextView.visibility = if (day.numberText == null) View.GONE else View.VISIBLE
            } else {
                dayNumberTextView.visibility = View.GONE
            }

            // The listener is set on every bind, so a recycled row reports its current day.
            itemView.setOnClickListener {
                summaryViewModel.onDayClicked(day, hideDayNumbers)
            }
        }
    }
}
