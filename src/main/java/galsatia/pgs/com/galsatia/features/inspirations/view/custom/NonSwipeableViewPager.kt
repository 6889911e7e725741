/*
 * Stops users paging a ViewPager by touch: it never intercepts or consumes touches, so children
 * still receive them. Pages change only when code sets the current item.
 */
package galsatia.pgs.com.galsatia.features.inspirations.view.custom

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * View pager which ignores touch events, so it is not swipeable.
 */
class NonSwipeableViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {


    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return false;
    }
}
