/*
 * Shows a settings list for points of interest in a RecyclerView: a title row, a sort-by-distance
 * row, one radio row per location and a length-unit toggle. setSettingsData rebuilds the items in
 * that fixed order, getItemViewType passes each item's type code to onCreateViewHolder to pick a
 * layout, and onBindViewHolder wires up the location and unit rows. Clicks go to the
 * SettingsClickListener given at construction. The adapter restyles the unit buttons itself but
 * never changes its stored items on a click.
 */
package app.map.poi

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.galsatia.apps.redmountain.R
import galsatia.pgs.com.galsatia.model.location.Location
import galsatia.pgs.com.galsatia.utils.DistanceUnit

class SettingsAdapter constructor(
    private val onSettingsItemClickListener: SettingsClickListener
) : RecyclerView.Adapter<SettingsAdapter.SettingsViewHolder>() {

    /**
     * Filled only by setSettingsData, and kept in display order: title, sort row, locations, then
     * the unit item.
     */
    private val items = mutableListOf<SettingsItem>()

    class SettingsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingsViewHolder =
        SettingsViewHolder(
            LayoutInflater.from(parent.context).inflate(
                when (viewType) {
                    // Codes 1 to 4 each get their own layout. Any other code falls back to the
                    // divider layout, although setSettingsData only ever produces codes 1 to 4.
                    SettingsItem.TYPE_TITLE -> R.layout.poi_list_settings_title
                    SettingsItem.TYPE_SORT_BY_DISTANCE -> R.layout.poi_list_settings_sort_distance
                    SettingsItem.TYPE_SMALLEST_LOCATION -> R.layout.poi_list_settings_item
                    SettingsItem.TYPE_LENGTH_UNIT -> R.layout.poi_list_settings_length_unit
                    else -> R.layout.item_drawer_divider
                }, parent, false
            )
        )

    override fun onBindViewHolder(holder: SettingsViewHolder, position: Int) {
        // Title and sort rows fall into the else branch and get no binding here.
        when (val item = items[position]) {
            is SettingsItem.LocationItem -> {
                holder.itemView.findViewById<RadioButton>(R.id.smallestLocation).apply {
                    text = item.location.name
                    // The checked state comes from the stored item. A click only notifies the
                    // listener, so the item keeps its old state until setSettingsData runs again.
                    isChecked = item.isChecked
                    setOnClickListener {
                        onSettingsItemClickListener.onLocationSelected(item.location.id)
                    }
                }
            }
            is SettingsItem.LengthUnit -> {
                // Sets the initial styling from the stored unit so the toggle matches the data
                // when bound or rebound.
                updateUnitSelection(holder, item.selectedDistanceUnit)

                holder.itemView.findViewById<Button>(R.id.poi_list_settings_km)
                    .setOnClickListener {
                        // Restyles at once, before notifying the listener, so the toggle responds
                        // without waiting for new data. A rebind before setSettingsData would
                        // restore the stored unit's styling.
                        updateUnitSelection(holder, DistanceUnit.KILOMETERS)
                        onSettingsItemClickListener.onUnitSelected(DistanceUnit.KILOMETERS)
                    }
                holder.itemView.findViewById<Button>(R.id.poi_list_settings_miles)
                    .setOnClickListener {
                        updateUnitSelection(holder, DistanceUnit.MILES)
                        onSettingsItemClickListener.onUnitSelected(DistanceUnit.MILES)
                    }
            }
            else -> Unit
        }
    }

    /**
     * Exactly one of the two buttons gets the selected style for either unit.
     */
    private fun updateUnitSelection(holder: RecyclerView.ViewHolder, unit: DistanceUnit) {
        when (unit) {
            DistanceUnit.MILES -> {
                holder.itemView.findViewById<Button>(R.id.poi_list_settings_km).styleUnitButton(false)
                holder.itemView.findViewById<Button>(R.id.poi_list_settings_miles).styleUnitButton(true)
            }
            DistanceUnit.KILOMETERS -> {
                holder.itemView.findViewById<Button>(R.id.poi_list_settings_km).styleUnitButton(true)
                holder.itemView.findViewById<Button>(R.id.poi_list_settings_miles).styleUnitButton(false)
            }
        }
    }

    // Selected unit: accent background with white text; otherwise inverted
    private fun Button.styleUnitButton(isSelected: Boolean) {
        setBackgroundColor(
            ContextCompat.getColor(
                context,
                if (isSelected) R.color.accent_color else R.color.white
            )
        )

        setTextColor(
            ContextCompat.getColor(
                context,
                if (isSelected) R.color.white else R.color.accent_color
            )
        )
    }

    override fun getItemCount(): Int = items.size

    /**
     * Links each position to the layout chosen in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int = items[position].type

    fun setSettingsData(settingsData: SettingsData) {
        items.clear()
        items.add(SettingsItem.TitleItem)
        items.add(SettingsItem.SortDistanceItem)
        items.addAll(settingsData.locations.map {
            // For example, with selectedLocationId 5 and locations with ids 3 and 5, only the
            // second row is checked. If no id matches, no row is checked.
            SettingsItem.LocationItem(it, settingsData.selectedLocationId == it.id)
        })
        items.add(SettingsItem.LengthUnit(settingsData.selectedDistanceUnit))
        // Refreshes every row, because the whole list has been replaced.
        notifyDataSetChanged()
    }

    sealed class SettingsItem(val type: Int) {
        object TitleItem : SettingsItem(TYPE_TITLE)

        object SortDistanceItem : SettingsItem(TYPE_SORT_BY_DISTANCE)

        data class LocationItem(
            val location: Location,
            val isChecked: Boolean
        ) : SettingsItem(TYPE_SMALLEST_LOCATION)

        data class LengthUnit(
            val selectedDistanceUnit: DistanceUnit
        ) : SettingsItem(TYPE_LENGTH_UNIT)

        companion object {
            const val TYPE_TITLE = 1
            const val TYPE_SORT_BY_DISTANCE = 2
            const val TYPE_SMALLEST_LOCATION = 3
            const val TYPE_LENGTH_UNIT = 4
        }
    }

    /**
     * Receives selections only. The adapter expects fresh data through setSettingsData to update
     * its stored items.
     */
    interface SettingsClickListener {
        fun onLocationSelected(locationId: Int)
        fun onUnitSelected(unit: DistanceUnit)
    }
}
