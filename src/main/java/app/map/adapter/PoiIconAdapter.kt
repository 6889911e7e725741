/*
 * Shows the map's bottom-menu POI icons, each with an image, a label and a check mark, and routes
 * taps to the MapViewModel. updatePoiIcons swaps the whole list and rebinds every row. Static
 * items carry resource ids and fixed negative ids that select map actions. Other items carry a
 * local image path and toggle selection of their own id for the adapter's poiId.
 */
package app.map.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.IconItem
import com.bumptech.glide.Glide
import com.galsatia.apps.redmountain.R
import galsatia.pgs.com.galsatia.features.maps.MapViewModel

class PoiIconAdapter(private val viewModel: MapViewModel, private val poiId: Long)
    : RecyclerView.Adapter<PoiIconAdapter.PoiIconViewHolder>() {

    /**
     * Starts empty and is filled only through updatePoiIcons.
     */
    private val poiIcons = mutableListOf<IconItem>()

    override fun onBindViewHolder(holder: PoiIconViewHolder, position: Int) {
        holder.bind(poiIcons[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PoiIconViewHolder {
        return PoiIconViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.item_poi_bottom_menu, parent, false))
    }

    fun updatePoiIcons(newPoiIcons: List<IconItem>) {
        poiIcons.clear()
        poiIcons.addAll(newPoiIcons)
        // A full data-set change makes every visible row rebind, which also refreshes the check
        // marks.
        notifyDataSetChanged()
    }

    override fun getItemCount() = poiIcons.size

    inner class PoiIconViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(poiIcon: IconItem) {
            if (poiIcon is IconItem.StaticPoiIconItem) {
                itemView.findViewById<ImageView>(R.id.poi_bottom_menu_item_image).setImageResource(poiIcon.iconResId)
            } else if (poiIcon is IconItem.PoiIconItem) {
                Glide.with(itemView)
                    .load(poiIcon.localPath)
                    .into(itemView.findViewById<ImageView>(R.id.poi_bottom_menu_item_image))
            }
            // This when has no else branch and still compiles, so these two subtypes cover every
            // IconItem.
            itemView.findViewById<TextView>(R.id.poi_bottom_menu_item_label).text =
                when (poiIcon) {
                    is IconItem.StaticPoiIconItem -> {
                        itemView.context.getString(poiIcon.labelResId)
                    }
                    is IconItem.PoiIconItem -> {
                        poiIcon.label
                    }
                }
            // GONE rather than INVISIBLE, so an unselected row takes no space for the check.
            itemView.findViewById<ImageView>(R.id.poi_bottom_menu_item_check).visibility =
                if (poiIcon.isSelected) View.VISIBLE else View.GONE
            itemView.setOnClickListener {
                // The listener captures this row's item, so each rebind replaces it with the
                // current one.
                when (poiIcon) {
                    is IconItem.StaticPoiIconItem -> {
                        // Static icons are told apart by their fixed negative ids
                        when (poiIcon.id) {
                            -5 -> viewModel.clearSelection(poiId)
                            -4 -> viewModel.applyAllItemIds(poiId)
                            -3 -> viewModel.toggleSatellite()
                            -2 -> viewModel.toggleLabels()
                        }
                    }
                    is IconItem.PoiIconItem -> {
                        // The adapter's poiId is passed along with the icon id, so selection is
                        // kept per POI.
                        viewModel.toggleSelection(poiId, poiIcon.id)
                    }
                }

            }
        }
    }
}
