package galsatia.pgs.com.galsatia.utils.ui

import android.content.Context
import android.text.Layout
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

/**
 * TextView that shrinks its width to fit its widest line of text.
 */
class AdjustedTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs) {
    fun computeMaxLineWidth(layout: Layout): Float {
        var maxWidth = 0f
        // An empty layout yields width 0.
        for (i in 0 until layout.lineCount) {
            maxWidth = Math.max(layout.getLineWidth(i), maxWidth)
        }
        return maxWidth
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Must run after super.onMeasure, since layout is only built during measuring.
        val contentWidth = computeMaxLineWidth(layout)

        // Rounds up so the widest line is not clipped, e.g. 120.2 px gives 121 px.
        val newWidth = Math.ceil(contentWidth.toDouble()).toInt() + compoundPaddingLeft + compoundPaddingRight
        val newHeight = measuredHeight
        // Width ignores the parent's measure spec; height is kept as measured.
        setMeasuredDimension(newWidth, newHeight)
    }
}
