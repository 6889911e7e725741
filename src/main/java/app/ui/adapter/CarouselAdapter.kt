/*
 * Binds a fixed list of carousel itineraries into RecyclerView rows. onCreateViewHolder inflates
 * the item layout, and each holder looks up its four views once. onBindViewHolder then passes the
 * item at that position to the holder's bind. Binding sets the destination text and loads or
 * clears both images through Glide. It shows a countdown only when the itinerary has no current
 * nesting configuration.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.galsatia.apps.redmountain.R

import galsatia.pgs.com.galsatia.components.repository.model.nesting.CarouselItinerary
import galsatia.pgs.com.galsatia.features.home.view.custom.TimerView

class CarouselAdapter(val items: List<CarouselItinerary>) : RecyclerView.Adapter<CarouselAdapter.CarouselViewHolder>() {

    override fun onBindViewHolder(holder: CarouselViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarouselViewHolder {
        return CarouselViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_carousel_item, parent, false))
    }

    inner class CarouselViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var title = view.findViewById<View>(R.id.item_text) as TextView
        var logoImage = view.findViewById<View>(R.id.item_logo_image) as ImageView
        var backgroundImage = view.findViewById<View>(R.id.item_background_image) as ImageView
        var timer = view.findViewById<View>(R.id.item_timer) as TimerView

        fun bind(item: CarouselItinerary) {
            title.text = item.itinerary.destination
            // When a path is null, the Glide request is cleared and the drawable set to null, so a
            // recycled holder does not keep the previous item's image or receive its pending load.
            item.logoPath?.let { Glide.with(logoImage).load(it).into(logoImage) }
                ?: run { Glide.with(logoImage).clear(logoImage); logoImage.setImageDrawable(null) }
            item.backgroundPath?.let {
                Glide.with(backgroundImage).load(it)
                    .into(backgroundImage)
            } ?: run { Glide.with(backgroundImage).clear(backgroundImage); backgroundImage.setImageDrawable(null) }

            // Visibility is set in both branches because holders are reused, and a timer left GONE
            // by one row would otherwise stay hidden for the next.
            if (item.itinerary.hasCurrentNestingConfiguration()) {
                timer.visibility = View.GONE
            } else {
                timer.visibility = View.VISIBLE
                timer.startCountdown(item.itinerary)
            }
        }
    }

    /**
     * The id is just the position, so it stays tied to a slot rather than following an item that
     * moves within the list.
     */
    override fun getItemId(position: Int) = position.toLong()

    override fun getItemCount(): Int = items.size
}
