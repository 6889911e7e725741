/*
 * Gives every item the same margin on all four sides, read once in pixels from the dimension
 * resource passed in.
 */
package app.gallery.adapter

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(context: Context, private val spacingResId: Int) : RecyclerView.ItemDecoration() {
    private var spacing: Int = context.resources.getDimensionPixelSize(spacingResId)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Neighbouring offsets add up, so two adjacent items end up twice the spacing apart.
        outRect.set(spacing, spacing, spacing, spacing)
    }
}
