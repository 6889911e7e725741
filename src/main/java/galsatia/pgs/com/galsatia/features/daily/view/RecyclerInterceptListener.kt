/*
 * On every intercept check, the list asks its parent to stop intercepting and then returns false,
 * so the list still handles the gesture itself. The other two callbacks ignore their input.
 */
package galsatia.pgs.com.galsatia.features.daily.view

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps parent views from intercepting touches that start on the list.
 */
internal class RecyclerInterceptListener : RecyclerView.OnItemTouchListener {
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        rv.parent.requestDisallowInterceptTouchEvent(true)
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }
}
