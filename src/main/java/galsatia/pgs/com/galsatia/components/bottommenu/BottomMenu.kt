/*
 * A horizontal bottom menu whose arrow hints that more items lie to the right. The layout is
 * inflated once, and then styled attributes choose the arrow drawable and whether the gradient and
 * margin views are visible. The arrow is shown through showArrowIfScrollable or showArrow, and
 * arrowAnimator then fades it out after a delay read from resources. Scrolling to the right, or a
 * tap on the arrow, hides it or scrolls to the end. arrowShown becomes true on the first show and
 * is never reset in this class, so without force the arrow is shown at most once.
 */
package galsatia.pgs.com.galsatia.components.bottommenu

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.menu.buttons.ItemSpacingDecoration
import app.ui.viewutils.showWithAlpha
import com.galsatia.apps.redmountain.R

class BottomMenu(
    context: Context,
    attrs: AttributeSet,
) : ConstraintLayout(context, attrs) {

    /**
     * Used as the animator's startDelay, so it is in milliseconds.
     */
    private val arrowHidingDelay = resources.getInteger(R.integer.arrow_hiding_delay_length_bottom_menu).toLong()

    private var arrowShown = false

    private val arrowAnimator: ObjectAnimator

    var scrollListener: (() -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_bottom_menu, this, true)

        context.theme.obtainStyledAttributes(attrs, R.styleable.BottomMenu, 0, 0).apply {
            try {
                // Attribute indices follow the BottomMenu styleable order: 0 is the arrow
                // drawable, 1 the margin flag (default true), 2 the gradient flag (default false).
                val arrowDrawable = getResourceId(0, R.drawable.ic_bottom_menu_arrow_dark)
                findViewById<ImageView>(R.id.bottomMenuArrow).setImageResource(arrowDrawable)
                // view for gradient in bottom menu
                findViewById<View>(R.id.bottomMenuGradient).isVisible = getBoolean(2, false)
                // view for fill in margins in bottom menu
                findViewById<View>(R.id.bottomMenuMargin).isVisible = getBoolean(1, true)
            } finally {
                // In the finally block so the TypedArray is released even if a lookup throws.
                recycle()
            }
        }

        findViewById<RecyclerView>(R.id.bottomMenuRecycler).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only rightward scrolls count; leftward or purely vertical scrolls leave the
                // arrow and scrollListener alone.
                if (dx > 0) {
                    hideArrow()
                    scrollListener?.invoke()
                }
                super.onScrolled(recyclerView, dx, dy)
            }
        })

        findViewById<ImageView>(R.id.bottomMenuArrow).setOnClickListener {
            val recycler = findViewById<RecyclerView>(R.id.bottomMenuRecycler)
            recycler.adapter?.let {
                // Scrolls to the last item; with no adapter set, the tap does nothing.
                recycler.smoothScrollToPosition(it.itemCount - 1)
            }
        }

        // Created last in init and animates the arrow's alpha to 0.
        arrowAnimator = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.bottomMenuArrow), "alpha", 0f).apply {
            startDelay = arrowHidingDelay
        }
    }

    fun setupAdapter(adapter: RecyclerView.Adapter<*>) {
        findViewById<RecyclerView>(R.id.bottomMenuRecycler).apply {
            // Each call adds another spacing decoration on top of any added before.
            addItemDecoration(ItemSpacingDecoration())
            this.adapter = adapter
        }
    }

    /**
     * Returns null when no adapter is set. getDimension gives pixels, so for example 5 items at
     * 80px each make 400 > width 360, and the arrow shows.
     */
    fun showArrowIfScrollable(width: Int, force: Boolean = false): Unit? =
        findViewById<RecyclerView>(R.id.bottomMenuRecycler).adapter?.run {
            if ((!arrowShown || force) &&
                itemCount * resources.getDimension(R.dimen.bottom_menu_item_width) > width
            ) {
                showArrow()
            }
        }

    fun showArrow() {
        findViewById<ImageView>(R.id.bottomMenuArrow).showWithAlpha()
        // showWithAlpha runs first, then the animator fades the arrow out after the delay.
        arrowAnimator.start()
        arrowShown = true
    }

    fun hideArrow() {
        // Cancelling stops any pending fade before the arrow is made invisible. Layout space is
        // kept because invisible is not gone.
        arrowAnimator.cancel()
        findViewById<ImageView>(R.id.bottomMenuArrow).isInvisible = true
    }
}
