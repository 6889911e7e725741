/*
 * Draws a horizontal dashed line through the vertical middle of the view, with a
 * background-colored circle at each end that hides the line ends behind a half-disc. Stroke width,
 * dash length and gap come from dimension resources read once at construction.
 */
package galsatia.pgs.com.galsatia.features.flights.view.details

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.galsatia.apps.redmountain.R
import androidx.core.content.ContextCompat

class FlightDetailsDottedLineView(context: Context,
                                  attrs: AttributeSet?) : View(context, attrs) {
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = ContextCompat.getColor(context, R.color.default_background)
    }

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = ContextCompat.getColor(context, R.color.flight_details_dotted_line_color)
    }

    /**
     * Nullable but filled in by loadDimensions during init, so the non-null assertions in onDraw
     * never meet null.
     */
    private var dashWidth: Float? = null
    private var dashSpacing: Float? = null

    init {
        loadDimensions(context)
    }

    private fun loadDimensions(context: Context) {
        val lineHeight = context.resources.getDimensionPixelSize(R.dimen.flight_details_dotted_line_height)
        linePaint.strokeWidth = lineHeight.toFloat()

        dashWidth = context.resources.getDimensionPixelSize(R.dimen.flight_details_dotted_line_width).toFloat()
        dashSpacing = context.resources.getDimensionPixelSize(R.dimen.flight_details_dotted_line_spacing).toFloat()
    }

    private var currentX = 0f
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        currentX = 0f
        // Dashes start at x = 0 and step by dash plus gap; with width 100, dash 4 and gap 2 they
        // begin at 0, 6, ..., 96, and a last dash may run past the right edge.
        while (currentX < width) {
            canvas.drawLine(currentX,
                    height.toFloat() / 2,
                    currentX + dashWidth!!,
                    height / 2f,
                    linePaint)
            currentX += (dashWidth!! + dashSpacing!!)
        }
        // Radius is half the height and each circle is centered on an edge, so only half of it
        // lies inside the view; drawn last, it covers the dash ends.
        canvas.drawCircle(0f, height.toFloat() / 2, height / 2f, fillPaint)
        canvas.drawCircle(width.toFloat(), height / 2f, height / 2f, fillPaint)
    }
}
