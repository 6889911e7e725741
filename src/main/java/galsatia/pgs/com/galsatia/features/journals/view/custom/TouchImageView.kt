/*
 * Shows an image fitted and centred in the view and lets touch gestures change it through one
 * matrix: the scale detector multiplies the matrix around the pinch focus, and single-finger moves
 * translate it. The matrix is rebuilt from the fitted position whenever the frame changes or a new
 * drawable is set. That rebuild also sets scale back to 1, so scale always counts zoom relative to
 * the fitted size.
 */
package galsatia.pgs.com.galsatia.features.journals.view.custom

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * Image view that the user zooms with two fingers (1x to 5x) and pans with one.
 */
class TouchImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Holds fit, pinch and pan together. Changes are always post-multiplied and then pushed with
     * setImageMatrix.
     */
    private val zoomMatrix = Matrix()
    /**
     * Zoom relative to the fitted image, kept within MIN_SCALE..MAX_SCALE; 1 means fitted.
     */
    private var scale = 1f
    /**
     * Last pointer position, the origin of the next pan delta.
     */
    private var lastX = 0f
    private var lastY = 0f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Clamps the accumulated zoom, then applies only the ratio actually allowed. At scale
            // 4 with scaleFactor 1.5, the new scale is capped at 5 and the matrix grows by 1.25.
            val newScale = (scale * detector.scaleFactor).coerceIn(MIN_SCALE, MAX_SCALE)
            val factor = newScale / scale
            scale = newScale
            zoomMatrix.postScale(factor, factor, detector.focusX, detector.focusY)
            setImageMatrix(zoomMatrix)
            return true
        }
    })

    /** Zoom starts from the image fitted and centred in the view. */
    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        val changed = super.setFrame(l, t, r, b)
        if (changed) resetZoom()
        return changed
    }

    override fun setImageDrawable(drawable: android.graphics.drawable.Drawable?) {
        super.setImageDrawable(drawable)
        resetZoom()
    }

    private fun resetZoom() {
        val image = drawable ?: return
        // Before layout, width and height are 0, and a drawable may lack an intrinsic size. The
        // call then does nothing, and setFrame runs it again once the view has a size.
        if (width == 0 || height == 0 || image.intrinsicWidth <= 0 || image.intrinsicHeight <= 0) return
        scaleType = ScaleType.MATRIX
        // Example: a 2000x1000 image in a 1080x1920 view gets fit 0.54, is drawn 1080x540 and is
        // moved down by (1920 - 540) / 2 = 690.
        val fit = minOf(width.toFloat() / image.intrinsicWidth, height.toFloat() / image.intrinsicHeight)
        zoomMatrix.reset()
        zoomMatrix.postScale(fit, fit)
        zoomMatrix.postTranslate((width - image.intrinsicWidth * fit) / 2, (height - image.intrinsicHeight * fit) / 2)
        scale = 1f
        setImageMatrix(zoomMatrix)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every event goes to the scale detector first, so pinches are tracked even when the pan
        // branch below ignores them.
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                lastY = event.y
            }
            // Panning needs exactly one pointer and no pinch in progress. Each move shifts the
            // image by the distance since the last recorded position.
            MotionEvent.ACTION_MOVE -> if (!scaleDetector.isInProgress && event.pointerCount == 1) {
                zoomMatrix.postTranslate(event.x - lastX, event.y - lastY)
                setImageMatrix(zoomMatrix)
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_POINTER_UP -> {
                // The finger left down becomes the one that pans.
                val remaining = if (event.actionIndex == 0) 1 else 0
                lastX = event.getX(remaining)
                lastY = event.getY(remaining)
            }
        }
        // Returning true keeps the later events of the gesture coming to this view.
        return true
    }

    companion object {
        private const val MIN_SCALE = 1f
        private const val MAX_SCALE = 5f
    }
}
