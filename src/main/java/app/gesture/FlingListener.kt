/*
 * Reports fast vertical flings through a callback: velocityY, truncated to Int, must reach
 * magnitude 5000; positive values give FLING_UP (1) and others give FLING_DOWN (0).
 */
package app.gesture

import android.view.GestureDetector
import android.view.MotionEvent

private const val FLING_TRESHOLD_MIN_VELOCITY = 5000
private const val FLING_UP = 1
private const val FLING_DOWN = 0

class FlingListener(private val flingMethod: (flingDirection: Int) -> Unit) : GestureDetector.SimpleOnGestureListener() {

    override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
        var handled = false
        val velocityXinteger = velocityY.toInt()
        // For example, velocityY -6200.7 becomes -6200 and reports FLING_DOWN.
        if (Math.abs(velocityXinteger) >= FLING_TRESHOLD_MIN_VELOCITY) {
            flingMethod.invoke(if (velocityXinteger > 0) FLING_UP else FLING_DOWN)
            handled = super.onFling(e1, e2, velocityX, velocityY)
        }

        return handled
    }
}
