/*
 * Shows a row of POI icons for the one POI whose id is fixed at construction, each with an image,
 * a label and a check mark when selected. The list starts empty and is filled only through
 * replacePoiIcons, which redraws every row. A tap calls the view model's togglePoiIcon with that
 * poiId and the tapped icon's id. The adapter never changes selection itself, so check marks only
 * change when a new list is passed in.
 */
package app.map.poi

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.util.IconItem

import com.bumptech.glide.Glide
import com.galsatia.apps.redmountain.R

class PoiBottomMenuAdapter(private val poiListViewModel: PoisViewModel, private val poiId: Long) : RecyclerView.Adapter<PoiBottomMenuAdapter.PoiIconViewHolder>() {

    private val poiIcons = mutableListOf<IconItem.PoiIconItem>()

    override fun onBindViewHolder(holder: PoiIconViewHolder, position: Int) {
        holder.bind(poiIcons[position])
    }

    inner class PoiIconViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(poiIcon: IconItem.PoiIconItem) {
            val ivPoiIcon = itemView.findViewById<ImageView>(R.id.poi_bottom_menu_item_icon)

            Glide
                    .with(itemView)
                    .load(poiIcon.localPath)
                    .into(ivPoiIcon)

            val tvPoiIconLabel = itemView.findViewById<TextView>(R.id.poi_bottom_menu_item_label)
            tvPoiIconLabel.text = poiIcon.label

            val selectMarker = itemView.findViewById<ImageView>(R.id.poi_bottom_menu_item_check)
            // GONE rather than INVISIBLE, so an unselected row keeps no space for the mark.
            selectMarker.visibility = if (poiIcon.isSelected) View.VISIBLE else View.GONE

            itemView.setOnClickListener {
                poiListViewModel.togglePoiIcon(poiId, poiIcon.id)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PoiBottomMenuAdapter.PoiIconViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_poi_bottom_menu, parent, false)

        // Tinting is done once per inflated view rather than in bind, because it does not depend
        // on the item being shown.
        val white = ContextCompat.getColor(view.context, android.R.color.white)
        val ivPoiIcon = view.findViewById<ImageView>(R.id.poi_bottom_menu_item_icon)
        ivPoiIcon.setColorFilter(white)

        val tvPoiIconLabel = view.findViewById<TextView>(R.id.poi_bottom_menu_item_label)
        tvPoiIconLabel.setTextColor(white)

        return PoiIconViewHolder(view)
    }

    fun replacePoiIcons(
            newPoiIcons: List<IconItem.PoiIconItem>) {
        poiIcons.clear()
        poiIcons.addAll(newPoiIcons)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = poiIcons.size
}
