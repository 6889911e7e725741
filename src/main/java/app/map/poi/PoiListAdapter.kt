/*
 * Lists POIs, each with a title, an optional description, an icon and a distance string already
 * formatted in PoiListItem. Data enters only through replacePois, which swaps the whole list and
 * redraws all rows. Tapping a row passes that POI's id to the view model's postScrollTo; the
 * adapter uses the view model for nothing else.
 */
package app.map.poi

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.galsatia.apps.redmountain.R

class PoiListAdapter(private val viewModel: PoisViewModel) : RecyclerView.Adapter<PoiListAdapter.PoiViewHolder>() {

    private val pois = mutableListOf<PoiListItem>()

    override fun onBindViewHolder(holder: PoiViewHolder, position: Int) {
        holder.bind(pois[position])
    }

    inner class PoiViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(poi: PoiListItem) {
            val textViewPoiName = itemView.findViewById<TextView>(R.id.poi_list_item_title)
            textViewPoiName.text = poi.title

            val textViewPoiAddress = itemView.findViewById<TextView>(R.id.poi_list_item_description)
            textViewPoiAddress.text = poi.description
            // A blank description, whether empty or whitespace only, hides the view so the row
            // collapses.
            textViewPoiAddress.visibility = if (poi.description.isBlank())
                View.GONE else View.VISIBLE

            Glide
                    .with(itemView)
                    .load(poi.iconPath)
                    .into(itemView.findViewById<ImageView>(R.id.poi_list_item_icon))

            val distance = itemView.findViewById<TextView>(R.id.poi_list_item_distance)
            // Shows the preformatted distanceBasedOnUnit; the numeric distance field is not read
            // here.
            distance.text = poi.distanceBasedOnUnit

            itemView.setOnClickListener {
                viewModel.postScrollTo(poi.id)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PoiViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_poi_list, parent, false)
        return PoiViewHolder(view)
    }

    fun replacePois(poiList: List<PoiListItem>) {
        this.pois.clear()
        this.pois.addAll(poiList)
        notifyDataSetChanged()
    }

    override fun getItemCount() = pois.size
}
