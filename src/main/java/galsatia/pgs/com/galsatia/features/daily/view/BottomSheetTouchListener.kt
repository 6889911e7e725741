package galsatia.pgs.com.galsatia.features.daily.view

import android.view.MotionEvent
import android.view.View

/**
 * keeps the parents of the touched view from intercepting its touch events
 */
internal class BottomSheetTouchListener : View.OnTouchListener {

    /**
     * Returns false so the sheet still handles the touch itself.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        v.parent.requestDisallowInterceptTouchEvent(true)
        return false
    }

    companion object {
        val instance = BottomSheetTouchListener()
    }
}
