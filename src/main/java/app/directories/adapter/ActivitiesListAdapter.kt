/*
 * Shows one day of activities in a RecyclerView: a header row at position 0 with the day's
 * weekday, date and two arrows, followed by one row per activity. setDayItems replaces the list
 * and the day index and count, then redraws everything. getItemViewType separates the header from
 * activity rows, and onBindViewHolder shifts positions by one to reach the list. Taps on a row or
 * on either arrow go to the shared view model.
 */
package app.directories.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.buttons.DateFormats
import app.navigation.items.DailyActivityItem
import app.ui.binding.ItemActivitiesListItemBinding
import app.ui.binding.ItemActivitiesListItemHeaderBinding
import com.bumptech.glide.Glide
import org.joda.time.DateTime
import java.io.File
import galsatia.pgs.com.galsatia.features.directories.dailyactivities.model.DailyActivitiesListViewModel

internal class ActivitiesListAdapter(
    private val viewModel: DailyActivitiesListViewModel
) : RecyclerView.Adapter<ActivitiesListAdapter.ActivityViewHolder>() {

    /**
     * Activities of the current day only; setDayItems replaces them as a whole.
     */
    private val items: MutableList<DailyActivityItem> = mutableListOf()
    /**
     * Index of the shown day among dayCount days; while both are -1, none of the arrow checks in
     * bindHeader match, so the arrows keep their layout state.
     */
    private var currentIndex = -1
    private var dayCount = -1
    /**
     * Each holder keeps its own binding, so these fields only reference the most recently inflated
     * one.
     */
    private lateinit var itemBinding: ItemActivitiesListItemBinding
    private lateinit var headerBinding: ItemActivitiesListItemHeaderBinding

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActivityViewHolder {
        return when (viewType) {
            Companion.ViewType.ACTIVITY_HEADER.id -> {
                headerBinding = ItemActivitiesListItemHeaderBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false)
                ActivityViewHolder(headerBinding)
            }
            else -> {
                itemBinding = ItemActivitiesListItemBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false)
                ActivityViewHolder(itemBinding)
            }
        }
    }

    /**
     * With an empty list the adapter still shows the header row, with a blank weekday and date.
     */
    fun setDayItems(items: List<DailyActivityItem>, currentIndex: Int, dayCount: Int) {
        this.currentIndex = currentIndex
        this.dayCount = dayCount
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * One extra row for the header: three activities give four rows, and an empty day gives one.
     */
    override fun getItemCount(): Int = items.size + 1

    override fun getItemViewType(position: Int): Int =
            if (position == 0) {
                Companion.ViewType.ACTIVITY_HEADER.id
            } else {
                Companion.ViewType.ACTIVITY_DETAILED.id
            }


    override fun onBindViewHolder(holder: ActivityViewHolder, position: Int) {
        // Position 0 holds the day header, so activities are shifted by one
        if (position == 0) {
            holder.bindHeader(position)
        } else {
            // For example, position 2 binds items[1]; the index never reaches items.size because
            // getItemCount adds only one row.
            holder.bindItem(items[position - 1])
        }
    }

    /**
     * The binding is cast to the type each bind method expects; onBindViewHolder picks the method
     * by position, which matches the view type that created the binding.
     */
    inner class ActivityViewHolder(val binding: ViewBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bindItem(item: DailyActivityItem) {
            (binding as ItemActivitiesListItemBinding).run {
                dailyActivityItemTitle.text = item.title
                dailyActivityItemDescription.text = item.description

                // Without an image any earlier load is cleared, so a recycled row shows no stale
                // image.
                if (item.hasImage) {
                    with(dailyActivityItemBackgroundImage) {
                        val imagePath = File(item.imagePath)
                        Glide.with(context)
                                .load(imagePath)
                                .centerCrop()
                                .into(this)
                    }
                } else {
                    Glide.with(dailyActivityItemBackgroundImage.context).clear(dailyActivityItemBackgroundImage)
                    dailyActivityItemBackgroundImage.setImageDrawable(null)
                }

                // Set on every bind, so a recycled row reports its current item and not the one it
                // showed before.
                root.setOnClickListener {
                    viewModel.showDetails(item)
                }
            }
        }

        fun bindHeader(position: Int) {
            (binding as ItemActivitiesListItemHeaderBinding).run {
                // The header is at position 0, so this reads items[0]; a day with no activities
                // shows no date.
                val day = items.getOrNull(position)
                if (day != null) {
                    // The item's day field is an offset from the current date: a value of 2 shows
                    // the weekday and date two days from now.
                    val currentDay = DateTime()
                            .plusDays(day.day)
                    // Joda-Time gives the weekday name in the device's default locale.
                    dailyActivityDay.text = currentDay
                            .dayOfWeek()
                            .asText
                    dailyActivityDate.text = DateFormats.getDayMonthYearFormat().print(currentDay)
                } else {
                    dailyActivityDay.text = ""
                    dailyActivityDate.text = ""
                }
                // Only the first day hides the left arrow and only the last hides the right. With
                // dayCount 1 and index 0 both are hidden; with dayCount 5 and index 2 both are
                // shown.
                if (currentIndex == 0) {
                    dailyActivityLeftArrow.visibility = View.INVISIBLE
                }
                if (currentIndex == dayCount - 1) {
                    dailyActivityRightArrow.visibility = View.INVISIBLE
                }
                if ((currentIndex > 0 && currentIndex < dayCount - 1)) {
                    dailyActivityLeftArrow.visibility = View.VISIBLE
                    dailyActivityRightArrow.visibility = View.VISIBLE
                }
                dailyActivityLeftArrow.setOnClickListener { viewModel.showList() }
                dailyActivityRightArrow.setOnClickListener { viewModel.showTimeline() }
            }
        }
    }

    companion object {
        enum class ViewType(val id: Int) {
            ACTIVITY_HEADER(1001),
            ACTIVITY_DETAILED(1002)
        }
    }
}
