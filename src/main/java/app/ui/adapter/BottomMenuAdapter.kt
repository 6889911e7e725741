package app.ui.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.menu.buttons.BottomMenuItem
import app.menu.buttons.ButtonState

import com.bumptech.glide.Glide
import com.todddavies.components.progressbar.ProgressWheel
import com.galsatia.apps.redmountain.R

/**
 * Feeds the bottom menu. ButtonItem and MessagingItem use different view types so each gets its
 * own layout. Assigning a new list to items does not notify the RecyclerView.
 */
class BottomMenuAdapter(buttons: List<BottomMenuItem>) : RecyclerView.Adapter<BottomMenuAdapter.ButtonViewHolder>() {

    private val TYPE_BUTTON = 1
    private val TYPE_MESSAGING = 2
    var items: List<BottomMenuItem> = buttons

    fun createDisabledFilter(context: Context): PorterDuffColorFilter {
        return PorterDuffColorFilter(ContextCompat.getColor(context, android.R.color.darker_gray), PorterDuff.Mode.SRC_IN)
    }

    override fun onBindViewHolder(holder: ButtonViewHolder, position: Int) {
        val currentItem = items[position]
        // The listener captures the item bound at this moment. A recycled holder gets a new
        // listener on every bind.
        holder.root.setOnClickListener { currentItem.onClick.invoke() }

        val root = holder.root

        // Glide is scoped to the row's view, so loading into the same ImageView again replaces any
        // earlier request for it.
        Glide.with(root)
            .load(currentItem.iconPath)
            .into(root.findViewById<ImageView>(R.id.bottomMenuButtonImage))
        val buttonText = root.findViewById<TextView>(R.id.bottomMenuButtonText)
        buttonText.text = currentItem.label

        // Only ButtonItem carries a ButtonState. MessagingItem rows show a counter instead.
        if (currentItem is BottomMenuItem.BottomMenuButton) {
            bindState(holder.root, currentItem.state)
        } else if (currentItem is BottomMenuItem.MessagingButton) {
            val textView = holder.root.findViewById<TextView>(R.id.bottomMenuButtonCounter)
            textView.text = currentItem.unreadMessagesCount.toString()
            // The text is set even when the count is zero or negative, but the counter is then
            // hidden.
            textView.visibility = if (currentItem.unreadMessagesCount > 0) View.VISIBLE else View.GONE
        }
    }

    /**
     * viewType comes from getItemViewType. Any value other than TYPE_MESSAGING inflates the plain
     * button layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ButtonViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(
                if (viewType == TYPE_MESSAGING) {
                    R.layout.bottom_menu_button_messaging
                } else {
                    R.layout.bottom_menu_button
                }, parent, false
            )
        return ButtonViewHolder(view)
    }

    /**
     * Every branch except Unavailable sets progress visibility, label enablement and icon filter
     * itself. Holders are recycled, so the state left by a previous item must be overwritten here.
     */
    fun bindState(view: View, state: ButtonState) {
        if (state == ButtonState.Disabled) {
            val progressView = view.findViewById<ProgressWheel>(R.id.bottomMenuButtonProgress)
            if (progressView.isSpinning) {
                progressView.stopSpinning()
            }

            progressView.visibility = View.INVISIBLE

            view.findViewById<TextView>(R.id.bottomMenuButtonText).isEnabled = true
            view.findViewById<ImageView>(R.id.bottomMenuButtonImage).clearColorFilter()
        } else if (state == ButtonState.Enabled) {
            val progressView = view.findViewById<ProgressWheel>(R.id.bottomMenuButtonProgress)
            if (progressView.isSpinning) {
                progressView.stopSpinning()
            }

            progressView.visibility = View.INVISIBLE

            view.findViewById<TextView>(R.id.bottomMenuButtonText).isEnabled = false
            val imageView = view.findViewById<ImageView>(R.id.bottomMenuButtonImage)
            imageView.setColorFilter(createDisabledFilter(view.context))
        } else if (state is ButtonState.InProgress) {
            val progressView = view.findViewById<ProgressWheel>(R.id.bottomMenuButtonProgress)
            if (progressView.isSpinning) {
                progressView.stopSpinning()
            }
            setWheelProgress(progressView, state.percentage)
            // isShown is also false when an ancestor is hidden, so VISIBLE may be set again.
            // Setting it again has no further effect.
            if (!progressView.isShown) {
                progressView.visibility = View.VISIBLE
            }

            val label = view.findViewById<TextView>(R.id.bottomMenuButtonText)
            if (label.isEnabled) {
                label.isEnabled = false
            }

            val iconView = view.findViewById<ImageView>(R.id.bottomMenuButtonImage)
            // A filter is only added when none is present, so an existing one is kept.
            if (iconView.colorFilter == null) {
                iconView.setColorFilter(createDisabledFilter(iconView.context))
            }
        } else if (state == ButtonState.Unavailable) {
            val progressView = view.findViewById<ProgressWheel>(R.id.bottomMenuButtonProgress)
            if (!progressView.isShown) {
                progressView.visibility = View.VISIBLE
            }
            progressView.startSpinning()
        }
    }

    // Updates the first messaging item only; returns null when there is none.
    fun updateBadge(newRoundedCount: Int): Unit? {
        // The list is scanned on every call. notifyItemChanged rebinds that row so the new count
        // is displayed.
        return items.filterIsInstance<BottomMenuItem.MessagingButton>()
            .firstOrNull()
            ?.let { item ->
                item.unreadMessagesCount = newRoundedCount
                notifyItemChanged(items.indexOf(item))
            }
    }

    // Maps a 0..100 percentage onto the wheel's degree range, capped at 359.
    fun setWheelProgress(finishingButton: ProgressWheel, percentage: Int) {
        // Example: 50 gives 180 and 99 gives 356 (356.4 truncated). 100 gives 360, which is capped
        // to 359, and 0 or below gives 0.
        val value = percentage / 100f * 360f
        finishingButton.setProgress(if (percentage > 100 || value > 359) 359 else if (percentage <= 0) 0 else value.toInt())
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * As an expression, this when must be exhaustive without an else. A new BottomMenuItem subtype
     * needs a branch here.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is BottomMenuItem.BottomMenuButton -> TYPE_BUTTON
            is BottomMenuItem.MessagingButton -> TYPE_MESSAGING
        }
    }

    inner class ButtonViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val root: View = view
    }
}
