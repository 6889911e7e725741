/*
 * Shows features grouped into titled sections, with each section row holding a nested RecyclerView
 * of that section's features. submitSections replaces the whole list and redraws every row.
 * Binding a row builds a fresh FeatureAdapter for that section and connects the nested list to the
 * single view pool that this adapter owns.
 */
package app.features.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.buttons.FeaturesSection
import com.galsatia.apps.redmountain.R
import kotlinx.android.synthetic.main.item_features_section.view.*

class FeaturesSectionAdapter : RecyclerView.Adapter<FeaturesSectionAdapter.SectionViewHolder>() {
    // Holds a copy of the submitted list, so later changes to the caller's list do not reach the
    // adapter until submitSections is called again.
    private val sections = ArrayList<FeaturesSection>()
    private val recycledViewPool = RecyclerView.RecycledViewPool()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SectionViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_features_section,
                parent,
                false
            )
        )

    override fun onBindViewHolder(holder: SectionViewHolder, position: Int) {
        holder.bind(sections[position])
    }

    fun submitSections(featuresSections: List<FeaturesSection>) {
        sections.clear()
        sections.addAll(featuresSections)
        // No diff is computed, so every visible section rebinds and receives a new inner adapter.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = sections.size

    // Declared inner so bind can reach recycledViewPool on the enclosing adapter.
    inner class SectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: FeaturesSection) {
            itemView.features_section_header.text = item.title
            itemView.features_section_recycler_view.apply {
                adapter = FeatureAdapter(item.features)
                // nested lists share one pool so their views can be reused across sections
                setRecycledViewPool(recycledViewPool)
            }
        }
    }
}
