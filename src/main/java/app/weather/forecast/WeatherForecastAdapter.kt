/*
 * Turns a weather forecast into a RecyclerView list of up to five future days, each a header row
 * that can expand into one row of hourly slots, followed by a footer divider and a last-update
 * footer with a refresh control. The init block groups forecasts by formatted day key. When a
 * second day follows, it keeps the first day's hourly row in the list and stores every other day's
 * row in its header's child field. Tapping a header moves that row between items and child,
 * collapsing any other open row first, and the notify calls keep the RecyclerView in step. All
 * times are read in one fixed-offset zone, and the temperature scale is read from the view model
 * on every bind.
 */
package app.weather.forecast

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.buttons.DateFormats
import app.injection.weather.WeatherViewModel
import app.network.connectivity.NetworkMonitor
import app.util.TemperatureFormatter
import com.galsatia.apps.redmountain.R
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import galsatia.pgs.com.galsatia.features.weather.TemperatureScale
import galsatia.pgs.com.galsatia.features.weather.model.forecast.DayForecast
import galsatia.pgs.com.galsatia.features.weather.model.forecast.Forecast
import galsatia.pgs.com.galsatia.features.weather.view.activity.WeatherItemActivity
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.LastUpdateView
import java.util.Locale
import java.util.TimeZone

/**
 * weatherForecast is only read during construction, and its forecasts list must be non-null.
 * lastUpdateTime is read on every footer bind and in the offline refresh callback, so assigning it
 * and rebinding the footer changes the time shown.
 */
class WeatherForecastAdapter(
    val activity: WeatherItemActivity,
    val weatherViewModel: WeatherViewModel,
    weatherForecast: Forecast,
    var lastUpdateTime: Long
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * View types returned by getItemViewType. onCreateViewHolder treats any value other than
         * group, footer divider and footer as an hourly row.
         */
        private const val VIEW_TYPE_GROUP = 0
        private const val VIEW_TYPE_ITEM  = 1
        private const val VIEW_TYPE_FOOTER_DIVIDER = 2
        private const val VIEW_TYPE_FOOTER = 3
        private const val DEGREE_SIGN = '°'

        /**
         * This lock lives in the companion object, so collapseGroup and collapseItem share this
         * one monitor across every adapter instance.
         */
        private val LOCK = Any()
    }

    /**
     * A tap on the footer's refresh icon sets this flag, and cancelRefresh or the offline callback
     * clears it after 200 ms. While it is set, a footer bind shows the refreshing state instead of
     * the last update time.
     */
    var refreshing = false
    /**
     * This is the most recently bound footer holder, which the refresh click listener uses rather
     * than the holder it was attached to.
     */
    private var footerViewHolder: SearchAdapterFooterViewHolder? = null
    /**
     * Lets the header at position 0 hide its icon and temperature only on its first bind. Later
     * binds follow the child state.
     */
    private var firstGroupShown = false

    /**
     * The zone's offset in effect now, including daylight saving, is used for all times. For
     * example, a UTC+01:00 zone that is observing daylight saving shows UTC+02:00. If the forecast
     * has no timezone, the device default is used.
     */
    private val timeZoneOffset: Int =
        weatherForecast.timezone?.let { TimeZone.getTimeZone(it).getOffset(System.currentTimeMillis()) }
            ?: TimeZone.getDefault().getOffset(System.currentTimeMillis())

    /**
     * Rows in display order. A header whose child is null has its hourly row right after it;
     * otherwise the row is parked in child. The footer divider and footer are always the last two
     * entries.
     */
    val items: MutableList<ListEntry> = mutableListOf()
    /**
     * Holds the distinct day keys met so far, and its size caps the list at five days.
     */
    private val dayKeys = ArrayList<String>()
    /**
     * This fixed offset is built from timeZoneOffset, and every forecast time, day key and hour of
     * day is read in it.
     */
    private val timeZone: DateTimeZone = DateTimeZone.forOffsetMillis(timeZoneOffset)

    init {
        // Only forecasts strictly after this instant are listed.
        val now = DateTime.now(timeZone)
        // Counts the days started minus one. Once past the first day, items[currentDayFirstEntry +
        // 1] is the previous day's header, because the first day takes two rows (header and hourly
        // row) and every later day takes one.
        var currentDayFirstEntry = -1
        var currentDay: String? = null

        var dayForecasts = ArrayList<DayForecast>()

        // A forecast whose day key was seen before is appended to dayForecasts, which is the list
        // of the day most recently started.
        for (currentForecast in weatherForecast.forecasts!!) {
            if (currentForecast.getTime(timeZone).compareTo(now) > 0) {
                val dayKey = DateFormats.getWeekdayDayMonthFormat().print(currentForecast.getTime(timeZone))
                if (dayKeys.contains(dayKey)) {
                    dayForecasts.add(currentForecast)
                } else if (dayKeys.size < 5) {
                    dayKeys.add(dayKey)

                    // Trace with days A, B, C. Starting B with currentDayFirstEntry 0 appends A's
                    // hourly row at index 1, so A opens expanded, and header B lands at 2.
                    // Starting C stores B's row as the child of items[2]. C's row is attached
                    // after the loop.
                    if (currentDay != null && currentDayFirstEntry == 0) {
                        items.add(ListEntry(VIEW_TYPE_ITEM, currentDay, dayForecasts))
                    }
                    // insert date group header
                    items.add(ListEntry(VIEW_TYPE_GROUP, dayKey))
                    // add all forecasts from previous day
                    if (currentDay != null && currentDayFirstEntry > 0) {
                        items[currentDayFirstEntry + 1].child = ListEntry(VIEW_TYPE_ITEM, currentDay, dayForecasts)
                    }
                    currentDayFirstEntry += 1

                    // A new list is made rather than cleared, since the previous list now belongs
                    // to a ListEntry.
                    dayForecasts = ArrayList()
                    dayForecasts.add(currentForecast)

                    currentDay = dayKey
                } else {
                    break
                }
            }
        }

        // The current day's list is never left empty inside the loop, so this runs whenever a
        // future forecast was found. Its row becomes the child of the last header, which for a
        // single day is the header at index 0.
        if (dayForecasts.isNotEmpty()) {
            items[items.size - 1].child = ListEntry(VIEW_TYPE_ITEM, currentDay!!, dayForecasts)
        }

        // drop the last day when none of its forecasts is from 7 o'clock on
        if (items.size > 1) {
            // items.size > 1 means at least two days, so items[currentDayFirstEntry + 1] is the
            // last header and holds its row in child. Example: forecasts at 01:00 and 04:00 only
            // leave the flag false, while one at 07:00 keeps the day.
            var lastGroupDayHasEnoughForecasts = false
            items[currentDayFirstEntry + 1].child!!.forecasts!!.forEach {
                if (it.getTime(timeZone).hourOfDay >= 7) {
                    lastGroupDayHasEnoughForecasts = true
                    return@forEach
                }
            }
            if (!lastGroupDayHasEnoughForecasts) {
                // The last header is still the final entry here, so removing it also drops the row
                // parked in its child.
                items.removeAt(items.size - 1)
            }
        }

        // The footer rows are added even when no future forecast exists, so the list always ends
        // with these two entries.
        items.add(ListEntry(VIEW_TYPE_FOOTER_DIVIDER, null))
        items.add(ListEntry(VIEW_TYPE_FOOTER, null))
    }

    /**
     * The views are inflated with attachToRoot false, because RecyclerView attaches item views
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        if (viewType == VIEW_TYPE_GROUP) {
            return GroupViewHolder(
                layoutInflater.inflate(
                    R.layout.item_weather_list_group_element,
                    parent,
                    false
                )
            )
        } else if (viewType == VIEW_TYPE_FOOTER_DIVIDER) {
            return FooterDividerViewHolder(
                layoutInflater.inflate(
                    R.layout.view_weather_list_footer_divider,
                    parent,
                    false
                )
            )
        } else if (viewType == VIEW_TYPE_FOOTER) {
            return SearchAdapterFooterViewHolder(
                layoutInflater.inflate(
                    R.layout.view_weather_list_footer,
                    parent,
                    false
                )
            )
        } else {
            // Any other view type, including VIEW_TYPE_ITEM, gets an hourly row.
            return ItemViewHolder(
                layoutInflater.inflate(
                    R.layout.item_weather_list_element,
                    parent,
                    false
                )
            )
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].viewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // A missing scale value counts as not Celsius, so temperatures are then converted to
        // Fahrenheit.
        val isCelsius =
            weatherViewModel.temperatureScale.value?.first == TemperatureScale.CELSIUS
        // This is set once the header shows the forecast picked by findFirst or findMidday;
        // otherwise the middle forecast is used.
        var middleForecastBound = false
        if (item.viewType == VIEW_TYPE_GROUP) {
            val groupViewHolder = holder as GroupViewHolder
            // boundItem lets the click handlers look up the header's current index, which shifts
            // as rows are inserted and removed. ListEntry has no equals, so indexOf matches this
            // exact object.
            groupViewHolder.boundItem = item
            groupViewHolder.dayView.text = item.text

            // A null child means the hourly row is open below the header and already shows these
            // values, so the summary is hidden. Position 0 is hidden on its first bind regardless.
            if (position == 0 && !firstGroupShown) {
                hideGroupViews(groupViewHolder)
                firstGroupShown = true
            } else if (item.child == null) {
                hideGroupViews(groupViewHolder)
            } else {
                showGroupViews(groupViewHolder)
            }

            // Each tap flips the state: an open row is collapsed and the summary shown, and a
            // closed one is expanded and the summary hidden.
            groupViewHolder.itemView.setOnClickListener {
                if (item.child == null) {
                    showGroupViews(groupViewHolder)
                    collapseGroup(groupViewHolder, item)
                } else {
                    hideGroupViews(groupViewHolder)
                    expandGroup(groupViewHolder, item)
                }
            }

            // child!! throws while the row is open, and the forecasts are then read from the next
            // entry. A next entry always exists, because the footers follow every header.
            val forecasts: List<DayForecast>? = try {
                items[position].child!!.forecasts
            } catch (e: Exception) {
                if (items[position + 1].viewType == VIEW_TYPE_ITEM) {
                    items[position + 1].forecasts
                } else {
                    null
                }
            }

            forecasts?.run {
                // Position 0 picks with findFirst and other headers with findMidday. A null result
                // falls through to the middle-element fallback below.
                val midForecast: DayForecast? = if (position == 0) {
                    findFirst(timeZone)
                } else {
                    findMidday(timeZone)
                }

                if (midForecast != null) {
                    middleForecastBound = true
                    setGroupTemp(groupViewHolder, midForecast.temp, isCelsius)
                    if (midForecast.icon != null) {
                        groupViewHolder.iconView.setImageResource(
                            groupViewHolder.iconView.context.getIconId(
                                midForecast.getTime(timeZone).hourOfDay,
                                midForecast.icon!!
                            )
                        )
                    }
                }

                if (!middleForecastBound) {
                    // The fallback is the middle forecast, e.g. index 2 of 5 or index 2 of 4.
                    // Every day list starts with one forecast, so the index is always in range.
                    val index = this.size / 2

                    val iconHourOffset = this[index].getTime(timeZone).hourOfDay
                    val iconTempOffset = this[index].temp
                    if (this[index].icon != null) {
                        groupViewHolder.iconView.setImageResource(
                            groupViewHolder.iconView.context.getIconId(
                                iconHourOffset,
                                this[index].icon!!
                            )
                        )
                    }

                    setGroupTemp(groupViewHolder, iconTempOffset, isCelsius)
                }
            }
        } else if (item.viewType == VIEW_TYPE_ITEM) {
            val itemViewHolder = holder as ItemViewHolder
            // bindItem does nothing, and all slot filling happens below.
            itemViewHolder.bindItem(item)
            // position is captured at bind time, and the entry before it is taken as this row's
            // header. Exceptions are logged, not thrown.
            itemViewHolder.itemView.setOnClickListener {
                try {
                    collapseItem(items[position - 1], position - 1)
                } catch (e: Exception) {
                    LogUtils.logThrowable(e)
                }
            }

            // All six slots start invisible because the holder may be recycled. Each forecast then
            // shows the slot its hour maps to, and a later forecast in the same slot overwrites an
            // earlier one.
            setForecastVisibility(itemViewHolder, View.INVISIBLE)

            item.forecasts?.forEach {
                // The conversion happens here because bindForecastHour prints temp as given.
                val temp = if (isCelsius) it.temp else TemperatureFormatter.celsiusToFahrenheit(it.temp)
                val hourOffset = it.getTime(timeZone).hourOfDay

                bindForecastHour(
                    itemViewHolder,
                    temp,
                    hourOffset,
                    it
                )
            }
        } else if (item.viewType == VIEW_TYPE_FOOTER) {
            val footerItemHolder = holder as SearchAdapterFooterViewHolder
            footerViewHolder = footerItemHolder
            footerItemHolder.lastUpdateView.setRefreshIconClickListener(null)
            footerItemHolder.lastUpdateView.setRefreshIconClickListener(View.OnClickListener {
                // refreshing is set before the refreshing state is shown, so a rebind in between
                // keeps that state. Online, the activity starts an update and the flag stays set.
                // Offline, after 200 ms the flag is cleared, the last update time restored and a
                // network error toast shown.
                refreshing = true
                stopLoading(footerViewHolder!!)
                if (NetworkMonitor.isConnected()) {
                    activity.startWeatherUpdate(true)
                } else {
                    footerViewHolder!!.lastUpdateView.postDelayed({
                        refreshing = false
                        updateLastUpdate(footerViewHolder!!, lastUpdateTime)
                        Toast.makeText(
                            activity.applicationContext,
                            footerViewHolder!!.lastUpdateView.context.resources.getString(R.string.error_network),
                            Toast.LENGTH_SHORT
                        ).show()
                    }, 200)
                }
            })

            // A rebind during a refresh keeps showing the refreshing state.
            if (!refreshing) {
                updateLastUpdate(footerItemHolder, lastUpdateTime)
            } else {
                stopLoading(footerItemHolder)
            }
        }
    }

    /**
     * Moves the hourly row after this header back into item.child, then notifies the removal and
     * the header change so its summary is rebound. Nothing happens if the next entry is not an
     * hourly row.
     */
    private fun collapseGroup(
        groupViewHolder: GroupViewHolder,
        item: ListEntry
    ) {
        synchronized(LOCK) {
            val groupPosition = items.indexOf(groupViewHolder.boundItem)
            val childPosition = groupPosition + 1
            if (items.size > childPosition && items[childPosition].viewType == VIEW_TYPE_ITEM) {
                item.child = items.removeAt(childPosition)
                notifyItemRangeRemoved(childPosition, 1)
                notifyItemChanged(childPosition - 1)
            }
        }
    }

    /**
     * This method is synchronized on the adapter instance. It first collapses every open row into
     * its header and then looks up the header's index, which those removals may have shifted.
     * Example: with [A, A-row, B, C, divider, footer], expanding C removes A-row, C moves to index
     * 2 and its row is inserted at 3.
     */
    @Synchronized
    fun expandGroup(
        groupViewHolder: GroupViewHolder,
        item: ListEntry
    ) {
        // collapse visible forecast lists
        for (i in 0 until items.size - 1) {
            if (items[i].viewType == VIEW_TYPE_ITEM) {
                collapseItemUnlocked(items[i - 1], i - 1)
            }
        }

        val groupPosition = items.indexOf(groupViewHolder.boundItem)
        val childPosition = groupPosition + 1

        if (item.child != null) {
            items.add(childPosition, item.child!!)
        }
        item.child = null
        notifyItemRangeInserted(childPosition, 1)
        notifyItemChanged(childPosition)
    }

    /**
     * Wraps collapseItemUnlocked in LOCK for the hourly row's own click listener.
     */
    private fun collapseItem(
        item: ListEntry,
        groupPosition: Int
    ) {
        synchronized(LOCK) {
            collapseItemUnlocked(item, groupPosition)
        }
    }

    /**
     * groupPosition is expected to be the header's index. The row at groupPosition + 1 is moved
     * into item.child only if it is an hourly row. expandGroup calls this directly under its own
     * lock.
     */
    private fun collapseItemUnlocked(
        item: ListEntry,
        groupPosition: Int
    ) {
        val childPosition = groupPosition + 1
        if (items.size > childPosition && items[childPosition].viewType == VIEW_TYPE_ITEM) {
            item.child = items.removeAt(childPosition)
            notifyItemRangeRemoved(childPosition, 1)
            notifyItemChanged(groupPosition)
        }
    }

    /**
     * The footer is always the last entry, so notifying that index rebinds it, and with refreshing
     * false the footer shows the last update time again.
     */
    fun cancelRefresh() {
        if (items.isEmpty()) return
        refreshing = false
        notifyItemChanged(items.size - 1)
    }

    private fun showGroupViews(groupViewHolder: GroupViewHolder) {
        groupViewHolder.iconView.visibility = View.VISIBLE
        groupViewHolder.tempView.visibility = View.VISIBLE
    }

    /**
     * INVISIBLE rather than GONE keeps the two views' space in the layout.
     */
    private fun hideGroupViews(groupViewHolder: GroupViewHolder) {
        groupViewHolder.iconView.visibility = View.INVISIBLE
        groupViewHolder.tempView.visibility = View.INVISIBLE
    }

    private fun setForecastVisibility(itemViewHolder: ItemViewHolder, visibility: Int) {
        itemViewHolder.forecast1.visibility = visibility
        itemViewHolder.forecast2.visibility = visibility
        itemViewHolder.forecast3.visibility = visibility
        itemViewHolder.forecast4.visibility = visibility
        itemViewHolder.forecast5.visibility = visibility
        itemViewHolder.forecast6.visibility = visibility
    }

    /**
     * Gives the label hour for each of six three-hour slots. The ranges must match pickChildViews
     * so the label fits the slot, e.g. 3 → 7, 10 → 10, 23 → 22.
     */
    private fun getHourSlot(hour: Int): Int = when {
        hour < 9 -> 7
        hour in 9..11 -> 10
        hour in 12..14 -> 13
        hour in 15..17 -> 16
        hour in 18..20 -> 19
        else -> 22
    }

    /**
     * Uses the same ranges as getHourSlot: hours 0–8 use slot 1, 9–11 slot 2, and so on up to
     * 21–23 in slot 6.
     */
    private fun pickChildViews(holder: ItemViewHolder, hour: Int): ChildViews {
        return when {
            hour < 9 -> ChildViews(
                holder.temp1,
                holder.hour1,
                holder.icon1,
                holder.forecast1
            )
            hour in 9..11 -> ChildViews(
                holder.temp2,
                holder.hour2,
                holder.icon2,
                holder.forecast2
            )
            hour in 12..14 -> ChildViews(
                holder.temp3,
                holder.hour3,
                holder.icon3,
                holder.forecast3
            )
            hour in 15..17 -> ChildViews(
                holder.temp4,
                holder.hour4,
                holder.icon4,
                holder.forecast4
            )
            hour in 18..20 -> ChildViews(
                holder.temp5,
                holder.hour5,
                holder.icon5,
                holder.forecast5
            )
            else -> ChildViews(
                holder.temp6,
                holder.hour6,
                holder.icon6,
                holder.forecast6
            )
        }
    }

    /**
     * The label shows the slot hour rather than the forecast's own hour, so a 14:00 forecast is
     * labelled 1pm, while the icon is chosen with the real hour.
     */
    private fun bindForecastHour(
        holder: ItemViewHolder,
        temp: Int,
        hour: Int,
        forecast: DayForecast
    ) {
        val childViews = pickChildViews(holder, hour)

        childViews.tempView.text = String.format(Locale.getDefault(), "%s%s", temp.toString(), DEGREE_SIGN)
        setHourText(childViews.hourView, getHourSlot(hour))

        if (forecast.icon != null) {
            childViews.iconView.setImageResource(
                childViews.iconView.context.getIconId(
                    hour,
                    forecast.icon!!
                )
            )
        }

        childViews.forecastView.visibility = View.VISIBLE
    }

    /**
     * Uses a twelve-hour label, so 16 → 4pm and 7 → 7am.
     */
    private fun setHourText(hourTextView: TextView, hour: Int) {
        hourTextView.text = when {
            hour >= 13 -> ("${hour - 12}pm")
            hour == 12 -> "12pm"
            else -> "${hour}am"
        }
    }

    /**
     * Unlike bindForecastHour, this method converts to Fahrenheit itself when isCelsius is false.
     */
    private fun setGroupTemp(
        groupViewHolder: GroupViewHolder,
        temp: Int,
        isCelsius: Boolean
    ) {
        groupViewHolder.tempView.text =
            String.format(Locale.getDefault(), "%d%s", if (isCelsius) temp else TemperatureFormatter.celsiusToFahrenheit(temp), DEGREE_SIGN)
    }

    /**
     * Hides the refreshing state and prints updateTime.
     */
    private fun updateLastUpdate(footerViewHolder: SearchAdapterFooterViewHolder, updateTime: Long) {
        footerViewHolder.lastUpdateView.hideRefreshing()
        footerViewHolder.lastUpdateView.setLastUpdate(updateTime)
    }

    /**
     * Shows the refreshing state on the footer's view.
     */
    private fun stopLoading(footerViewHolder: SearchAdapterFooterViewHolder) {
        footerViewHolder.lastUpdateView.showRefreshing()
    }

    /**
     * Holds the four views of one hourly slot, as chosen by pickChildViews.
     */
    data class ChildViews(
        val tempView: TextView,
        val hourView: TextView,
        val iconView: ImageView,
        val forecastView: LinearLayout
    )

    /**
     * One list row. A header carries the day key in text and, while collapsed, its hourly row in
     * child. An hourly row carries the same key and its day's forecasts. Footer entries carry
     * neither.
     */
    class ListEntry {
        val viewType: Int
        val text: String?
        var forecasts: List<DayForecast>? = null
        var child: ListEntry? = null

        constructor(viewType: Int, text: String?) {
            this.viewType = viewType
            this.text = text
        }

        constructor(viewType: Int, text: String, forecasts: List<DayForecast>) : this(
            viewType,
            text
        ) {
            this.forecasts = forecasts
        }
    }

    class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tempView = itemView.findViewById<TextView>(R.id.tempGroup)
        val dayView = itemView.findViewById<TextView>(R.id.dayGroup)
        val iconView = itemView.findViewById<ImageView>(R.id.iconGroup)

        /**
         * The entry last bound to this holder, which the click handlers use to find the header's
         * current index.
         */
        var boundItem: ListEntry? = null
    }

    /**
     * Six fixed slots, numbered in the time order that pickChildViews maps them to.
     */
    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val temp1: TextView = view.findViewById(R.id.temp1)
        val temp2: TextView = view.findViewById(R.id.temp2)
        val temp3: TextView = view.findViewById(R.id.temp3)
        val temp4: TextView = view.findViewById(R.id.temp4)
        val temp5: TextView = view.findViewById(R.id.temp5)
        val temp6: TextView = view.findViewById(R.id.temp6)

        val hour1: TextView = view.findViewById(R.id.hour1)
        val hour2: TextView = view.findViewById(R.id.hour2)
        val hour3: TextView = view.findViewById(R.id.hour3)
        val hour4: TextView = view.findViewById(R.id.hour4)
        val hour5: TextView = view.findViewById(R.id.hour5)
        val hour6: TextView = view.findViewById(R.id.hour6)

        val icon1: ImageView = view.findViewById(R.id.icon1)
        val icon2: ImageView = view.findViewById(R.id.icon2)
        val icon3: ImageView = view.findViewById(R.id.icon3)
        val icon4: ImageView = view.findViewById(R.id.icon4)
        val icon5: ImageView = view.findViewById(R.id.icon5)
        val icon6: ImageView = view.findViewById(R.id.icon6)

        val forecast1: LinearLayout = view.findViewById(R.id.forecast1)
        val forecast2: LinearLayout = view.findViewById(R.id.forecast2)
        val forecast3: LinearLayout = view.findViewById(R.id.forecast3)
        val forecast4: LinearLayout = view.findViewById(R.id.forecast4)
        val forecast5: LinearLayout = view.findViewById(R.id.forecast5)
        val forecast6: LinearLayout = view.findViewById(R.id.forecast6)

        // the hour views are filled by the adapter
        fun bindItem(item: ListEntry) {}
    }

    /**
     * onBindViewHolder binds nothing for this view type.
     */
    class FooterDividerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class SearchAdapterFooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        /**
         * This is the only footer view the adapter touches.
         */
        val lastUpdateView: LastUpdateView = itemView.findViewById(R.id.weather_last_update_view)
    }
}
