/*
 * Adds equal padding on all four sides of every RecyclerView item, read once from a dimension
 * resource as whole pixels, so neighbouring items end up two spacings apart.
 */
package app.directories.adapter

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ItemSpacingDecoration(context: Context, private val spacingRes: Int) : RecyclerView.ItemDecoration() {
    private var spacing: Int = context.resources.getDimensionPixelSize(spacingRes)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(spacing, spacing, spacing, spacing)
    }
}
