/*
 * Builds a horizontal strip of main-feature icons for one nested itinerary and, when the itinerary
 * has any features, appends a "See all" entry. The feature list is fixed when the adapter is
 * constructed. RecyclerView asks for the count and view type, and onBindViewHolder then hands each
 * feature and its type to the holder's bind. In bind, the view type decides the white tint, and
 * the icon path picks either the arrow icon with a click callback carrying the itinerary id or a
 * Glide load of the feature's own icon.
 */
package app.map.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.buttons.model.ButtonCallback
import com.bumptech.glide.Glide
import com.galsatia.apps.redmountain.R
import galsatia.pgs.com.galsatia.features.maps.model.Feature
import galsatia.pgs.com.galsatia.features.maps.model.NestedItinerary

open class FeatureAdapter (
    private val viewModel: ButtonCallback,
    private val nestedItinerary: NestedItinerary,
    private val showSeeAll: Boolean = false,
) :
    RecyclerView.Adapter<FeatureAdapter.FeatureViewHolder>() {
    /**
     * Only features with isMain are kept. For example, 3 features with 1 main give that main one
     * plus "See all". If no feature is main, the list holds only "See all". An empty itinerary
     * gives an empty list.
     */
    private val features = when {
        nestedItinerary.features.isNotEmpty() -> {
            val list = nestedItinerary.features.filter { it.isMain }
            // Both string arguments are "See all", and bind sends a feature whose iconPath is "See
            // all" to its arrow branch.
            list + Feature("See all", "See all", true)
        }

        else -> nestedItinerary.features.filter { it.isMain }
    }


    override fun onBindViewHolder(holder: FeatureViewHolder, position: Int) {
        holder.bind(features[position], getItemViewType(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeatureViewHolder {
        return FeatureViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_main_feature, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return this.features.size
    }

    // With showSeeAll set, every item except the last one is tinted
    override fun getItemViewType(position: Int): Int {
        // With showSeeAll false, every position is type 0. With it true and 3 items, positions 0
        // and 1 are type 1 and position 2 is type 0.
        return when {
            showSeeAll && position != features.size - 1 -> 1
            else -> 0
        }
    }

    inner class FeatureViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(feature: Feature, viewType: Int) {
            if (viewType == 1) {
                // This cast assumes the root of item_main_feature is an ImageView. Any other root
                // throws ClassCastException for type-1 rows.
                val imageView = itemView as ImageView
                imageView.imageTintList = ColorStateList.valueOf(imageView.context.getColor(R.color.white))
            }
            when (feature.iconPath) {
                "See all" -> {
                    Glide.with(itemView)
                        .load(R.drawable.ic_next)
                        .into(itemView.findViewById<ImageView>(R.id.main_feature_icon))
                    // Only the "See all" row gets a click listener. Other rows are not clickable
                    // here.
                    itemView.setOnClickListener {
                        viewModel.onButtonTapped(nestedItinerary.id)
                    }
                    // Asking the parent not to intercept keeps a scrolling parent from taking the
                    // gesture. Returning false lets the click listener still fire.
                    itemView.setOnTouchListener { v, _ ->
                        v.parent.requestDisallowInterceptTouchEvent(true)
                        false
                    }
                }

                else -> {
                    Glide.with(itemView)
                        .load(feature.iconPath)
                        .into(itemView.findViewById<ImageView>(R.id.main_feature_icon))
                }
            }
        }

    }

}
