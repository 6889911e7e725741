/*
 * Gives every RecyclerView item equal padding on all four sides, using a dimension resource that
 * is turned into pixels once, at construction.
 */
package app.directories.adapters

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView

class ItemSpacingDecoration(context: Context, @DimenRes private val spacingRes: Int) : RecyclerView.ItemDecoration() {
    private var spacingPx: Int

    init {
        spacingPx = context.resources.getDimensionPixelSize(spacingRes)
    }

    override fun getItemOffsets(outRect: Rect, view: View,
                                parent: RecyclerView, state: RecyclerView.State) {
        // Neighbouring items each add this offset, so the gap between two of them is twice the
        // dimension.
        outRect.set(spacingPx, spacingPx, spacingPx, spacingPx)
    }
}
