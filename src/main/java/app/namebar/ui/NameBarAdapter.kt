/*
 * Binds NameBarItem titles into a RecyclerView and uses each item's state as its view type, so the
 * active item gets its own layout. A click posts a NameBarEvent with the item's position to the
 * default EventBus and then calls setActiveItem, which swaps the states of the old and new active
 * items and rebinds the whole list. applyItemPadding widens the outer padding of the first and
 * last items by half the space left beside their text.
 */
package app.namebar.ui

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.animation.STATE_CURRENT
import app.animation.STATE_OTHER
import app.inspirations.model.NameBarEvent
import com.galsatia.apps.redmountain.R
import org.greenrobot.eventbus.EventBus
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class NameBarAdapter(private var items: List<NameBarItem>?,
                     private val containerWidth: Int,
                     private val mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Both positions index into items; activeItemPosition is also updated while the item in
     * STATE_CURRENT is being bound.
     */
    private var previousActiveItemPosition: Int = 0
    private var activeItemPosition: Int = 0

    override fun getItemCount(): Int {
        return items!!.size
    }

    override fun getItemViewType(position: Int): Int {
        // The item's state doubles as its view type, so changing the state changes which layout is
        // inflated.
        return items!![position].state
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The click listener below captures this position, so a click reports the position the
        // item had when it was bound.
        val adapterPosition = holder.adapterPosition
        val item = items!![adapterPosition]
        val itemName = item.title
        val textView = when (holder.itemViewType) {
            STATE_CURRENT -> {
                activeItemPosition = adapterPosition
                (holder as CurrentViewHolder).label
            }
            STATE_OTHER -> (holder as OtherViewHolder).label
            else -> null
        }

        textView!!.text = itemName

        applyItemPadding(position, textView)

        holder.itemView.setOnClickListener {
            LogUtils.logDebugForClass(javaClass, "Item clicked! Position:" + adapterPosition)
            EventBus.getDefault().post(NameBarEvent(adapterPosition))
            setActiveItem(adapterPosition)
        }

    }

    fun applyItemPadding(position: Int, textView: TextView) {
        val bounds = Rect()
        val textPaint = textView.paint
        val itemName = textView.text.toString()
        textPaint.getTextBounds(itemName, 0, itemName.length, bounds)
        val textWidth = textPaint.measureText(itemName).toInt()

        val paddingRight = mContext.resources.getDimension(R.dimen.namebar_item_padding).toInt()
        val paddingLeft = mContext.resources.getDimension(R.dimen.namebar_item_padding).toInt()

        // Example: containerWidth 1080 and textWidth 200 give (1080 - 200) / 2 = 440 px of left
        // padding on the first item; a single-item list only takes this branch.
        if (position == 0) {
            textView.setPadding((containerWidth - textWidth) / 2, 0, paddingRight, 0)
        } else if (position == itemCount - 1) {
            textView.setPadding(paddingLeft, 0, (containerWidth - textWidth) / 2, 0)
        } else {
            textView.setPadding(paddingLeft, 0, paddingRight, 0)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            STATE_CURRENT -> {
                val currentView = LayoutInflater.from(parent.context).inflate(R.layout.view_inspirations_namesbar_item_current, parent, false)
                CurrentViewHolder(currentView)
            }
            STATE_OTHER -> {
                val otherView = LayoutInflater.from(parent.context).inflate(R.layout.view_inspirations_namesbar_item_other, parent, false)
                OtherViewHolder(otherView)
            }
            else -> {
                val otherView = LayoutInflater.from(parent.context).inflate(R.layout.view_inspirations_namesbar_item_other, parent, false)
                OtherViewHolder(otherView)
            }
        }
    }

    fun setActiveItem(position: Int) {
        // Selecting the item that is already active changes nothing and skips the rebind.
        if (position != activeItemPosition) {
            LogUtils.logDebugForClass(NameBarAdapter::class.java, "Changing current active item to:" + position)
            previousActiveItemPosition = activeItemPosition
            activeItemPosition = position
            // The new item is marked current before the old one is cleared, and
            // notifyDataSetChanged rebinds every item so view types are read again. Example:
            // active item 2 and a click on 5 give item 5 STATE_CURRENT and item 2 STATE_OTHER.
            items!![activeItemPosition].state = STATE_CURRENT
            items!![previousActiveItemPosition].state = STATE_OTHER
            notifyDataSetChanged()
        }
    }

    fun setItems(nameBarItems: List<NameBarItem>) {
        // Replaces the list without notifying the RecyclerView or resetting the stored positions.
        items = nameBarItems
    }


    inner class OtherViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var label: TextView

        init {
            // The inflated root must itself be a TextView, or this cast throws.
            label = itemView as TextView
        }
    }

    inner class CurrentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var label: TextView

        init {
            label = itemView as TextView
        }
    }
}
