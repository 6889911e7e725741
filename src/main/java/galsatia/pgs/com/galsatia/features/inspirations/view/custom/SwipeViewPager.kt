/*
 * Turns a long horizontal swipe past either end of the pages into an EndOfListEvent on the default
 * EventBus, and otherwise lets ViewPager page normally. onInterceptTouchEvent records where a
 * gesture starts, and onTouchEvent compares that with where the finger lifts. setAdapter caches
 * the page count used to detect the last page.
 */
package galsatia.pgs.com.galsatia.features.inspirations.view.custom

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import org.greenrobot.eventbus.EventBus
import galsatia.pgs.com.galsatia.features.inspirations.events.EndOfListEvent
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

/**
 * View pager which recieves swipe events to the right and left.
 * When swiping past the first or last item it posts an [EndOfListEvent]
 */
class SwipeViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {

    /**
     * Recorded on ACTION_DOWN during the intercept pass, where the gesture begins. It is read back
     * on ACTION_UP.
     */
    internal var downX: Float = 0.toFloat()
    internal var upX: Float = 0.toFloat()
    /**
     * Taken once in setAdapter and not refreshed afterwards. With no adapter it stays 0, so the
     * last-page check never matches.
     */
    private var itemCount = 0
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                return super.onInterceptTouchEvent(event)
            }
            else -> return super.onInterceptTouchEvent(event)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.getAction()) {
            MotionEvent.ACTION_UP ->
                {
                    upX = ev.getX()
                    // A positive deltaX means the finger moved left, which advances to the next
                    // page. For example, down at 400 and up at 200 gives 200, which passes the 150
                    // px threshold.
                    val deltaX = downX - upX
                    if (deltaX > 0) {
                        if (deltaX > 150) {
                            LogUtils.logDebugForClass(SwipeViewPager::class.java, "SWIPING RIGHT")
                            // On the last page, a NEXT event carrying currentItem is posted.
                            // Returning false keeps ViewPager from handling this release.
                            if (currentItem == itemCount - 1) {
                                val endOfListEvent = EndOfListEvent(EndOfListEvent.EndType.NEXT, currentItem)
                                EventBus.getDefault().post(endOfListEvent)
                                return false
                            } else {
                                return super.onTouchEvent(ev)
                            }
                        }
                    }
                    if (deltaX < 0) {
                        if (-deltaX > 150) {
                            LogUtils.logDebugForClass(SwipeViewPager::class.java, "SWIPING LEFT")
                            // On the first page, a leftward-to-rightward drag longer than 150 px
                            // posts PREVIOUS, and ViewPager does not get the release.
                            if (currentItem == 0) {
                                val endOfListEvent = EndOfListEvent(EndOfListEvent.EndType.PREVIOUS, currentItem)
                                EventBus.getDefault().post(endOfListEvent)
                                return false
                            } else {
                                return super.onTouchEvent(ev)
                            }
                        }
                    }
                    // Moves of 150 px or less in either direction fall through to normal ViewPager
                    // handling.
                    return super.onTouchEvent(ev)
                }
            else -> return super.onTouchEvent(ev)
        }
    }

    override fun setAdapter(adapter: PagerAdapter?) {
        super.setAdapter(adapter)
        if (adapter != null){
            itemCount = adapter.getCount()
        }
    }

}
