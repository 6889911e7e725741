/*
 * Pads each bottom-menu item equally on its left and right so that the items spread across the
 * full display width. When the items do not all fit, the padding is based on how many whole items
 * fit.
 */
package app.menu.buttons

import android.content.Context
import android.graphics.Rect
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager

import androidx.recyclerview.widget.RecyclerView

import com.galsatia.apps.redmountain.R

import kotlin.math.floor

class ItemSpacingDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect,
                                view: View,
                                parent: RecyclerView,
                                state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        // Measures the whole display on every call, not the RecyclerView's own width.
        val windowManager = parent.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)

        val screenWidth = metrics.widthPixels
        val itemsCount = parent.adapter?.itemCount ?: 0

        val dimensionId = R.dimen.bottom_menu_item_width
        val itemWidth = parent.context.resources.getDimension(dimensionId)

        // Spread the width left over on screen evenly on both sides of every item
        if (itemWidth * itemsCount >= screenWidth) {
            val itemsFitOnScreen: Double = floor(screenWidth / itemWidth.toDouble())
            val totalSpaceWidth = screenWidth - itemsFitOnScreen * itemWidth
            val spacing = (totalSpaceWidth / itemsFitOnScreen).toInt() / 2
            outRect.left = spacing
            outRect.right = spacing
        } else {
            // Example with 4 items: 1080 − 800 = 280 px over, which is 70 per item and 35 on each
            // side.
            val totalSpaceWidth = screenWidth - itemWidth * itemsCount
            val spacing = (totalSpaceWidth / itemsCount.toFloat()).toInt() / 2
            outRect.left = spacing
            outRect.right = spacing
        }
    }
}
