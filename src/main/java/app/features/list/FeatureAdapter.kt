/*
 * Renders a list of features in a RecyclerView, with each row showing a feature's name and an icon
 * that Glide loads from the feature's icon path. The list is passed in at construction and this
 * adapter has no method to replace it, so a different list needs a new adapter.
 */
package app.features.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.galsatia.apps.redmountain.R
import kotlinx.android.synthetic.main.item_feature.view.*
import galsatia.pgs.com.galsatia.features.maps.model.Feature

class FeatureAdapter(private val items: List<Feature>) :
    RecyclerView.Adapter<FeatureAdapter.FeatureViewHolder>() {

    /**
     * attachToRoot is false because RecyclerView attaches the row view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FeatureViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_feature, parent, false)
        )

    override fun onBindViewHolder(holder: FeatureViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    class FeatureViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: Feature) {
            itemView.feature_name.text = item.name
            // Glide.with(itemView) ties the load to the view's lifecycle, and loading into the
            // same ImageView on rebind replaces the earlier request.
            Glide.with(itemView)
                .load(item.iconPath)
                .into(itemView.feature_icon)
        }
    }
}
