package galsatia.pgs.com.galsatia.features.inspirations.namesbar

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * RecyclerView which centers selected item
 */
class CenteringRecyclerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    protected var centerOffset = 0

    /**
     * Center selected item from next selected item position
     */
    fun centerItem(position: Int, nextPosition: Int) {
        if (nextPosition > position)
            centerItemAt(position, true)
        else
            centerItemAt(position, false)
    }

    /**
     * Center item at
     * @param position position of item to centralize
     * @param forward positive or negative offset to set (depends on it's whether the list scrolls to right or left)
     */
    fun centerItemAt(position: Int, forward: Boolean){
        val lm = layoutManager
        if (lm is LinearLayoutManager) {
            // The offset passed here is the pixel offset from the start edge, so a wrong sample
            // width shifts the item away from centre.
            lm.scrollToPositionWithOffset(position, calculateCenterOffset(lm.orientation, forward, position))
        } else if (lm is StaggeredGridLayoutManager) {
            val offset = calculateCenterOffset(lm.orientation, forward, position)
            lm.scrollToPositionWithOffset(position, offset)
            // The first scroll is applied before children are laid out; after the next frame the
            // offset is measured again and reapplied only if the target position is between the
            // first visible and the one before the last visible.
            post {
                val firstPosition = getFirstVisiblePosition()
                val lastPosition = getLastVisiblePosition()
                // With one visible position the range is empty and no correction is made.
                if (firstPosition <= lastPosition - 1) {
                    for (i in firstPosition..lastPosition - 1) {
                        if (i == position) {
                            val offset = centerOffsetOf(this@CenteringRecyclerView, lm.orientation, forward, position)
                            lm.scrollToPositionWithOffset(position, offset)
                            break
                        } else if (i == lastPosition - 1) {
                            //we failed to find out the child...
                            break
                        }
                    }
                }
            }
        } else {
            // Only linear and staggered layout managers are handled; any other one throws here.
            throw UnsupportedOperationException("unsupported layout manager")
        }
    }

    /**
     * For further calculations for centering position of item we find out text bounds of sample view (text view)
     * and get relevant view width. The sample child is chosen from the child count and the
     * direction in which items are scrolling (forward flag).
     * @return selected item center offset
     */
    private fun calculateCenterOffset(position: Int, forward: Boolean, position2: Int): Int {
        // The sample child is an index among currently attached children, not an adapter position.
        val childCount = childCount
        val listWidth: Int
        var sampleItem:View? = null
        var newCenterOffset : Int = centerOffset
        var sampleChildPos = 1

        if (forward){
            if (childCount >= 4){
                sampleChildPos = 1
            }
            if (childCount < 4){
                sampleChildPos = 0
            }
        } else {
            // Going backward to position 1 samples child 1; with exactly three children and any
            // other target it samples child 2; otherwise the default of 1 stays.
            if (position2 == 1) {
                sampleChildPos = 1
            }
            if (position2 != 1 && childCount == 3) {
                sampleChildPos = 2
            }
        }

        // Falls back to child 0 and then to the last stored offset when nothing is attached, so an
        // empty list keeps the previous value.
        if (getChildAt(sampleChildPos) != null){
            sampleItem = getChildAt(sampleChildPos)

        }
        else if (getChildAt(0) != null){
            sampleItem = getChildAt(0)
        }
        if (sampleItem == null){
            return newCenterOffset
        }

        val rect = Rect()

        // Throws ClassCastException unless every item view is a TextView.
        val textView = sampleItem as TextView

        val paint = textView.paint
        val text = textView.text.toString()
        paint.getTextBounds(text, 0, text.length, rect) //find out bounds of text corresponding to paint (centered hopefully)

        val viewMetrix = Rect()
        val viewWidth = textView.width / 2

        // The offset is only recomputed when the first argument is 0; otherwise the previously
        // stored offset is returned. Example: a 1000 px visible list and a 200 px item give 500 -
        // 100 = 400.
        if (getGlobalVisibleRect(viewMetrix)) {
            if (position == 0) {
                newCenterOffset = viewMetrix.width() / 2 - viewWidth //set new center offset
            }
        } else {
            if (position == 0) { // this is first item, and it i not visible yet, but at least its width is known
                newCenterOffset = width / 2 - viewWidth
            }
        }

        // Stored so later calls that skip the calculation reuse the last known offset.
        centerOffset = newCenterOffset

        return newCenterOffset
    }

    fun getFirstVisiblePosition(): Int {
        val lm = layoutManager
        if (lm is LinearLayoutManager) {
            return lm.findFirstVisibleItemPosition()
        } else {
            // Spans may report positions in any order, so the smallest is taken after sorting; any
            // non-linear layout manager must be staggered or this cast throws.
            val lastVisibleItems = (lm as StaggeredGridLayoutManager).findFirstVisibleItemPositions(null)
            lastVisibleItems.sort()
            return lastVisibleItems[0]
        }
    }

    fun getLastVisiblePosition(): Int {
        val lm = layoutManager
        if (lm is LinearLayoutManager) {

            return lm.findLastVisibleItemPosition()
        } else {
            var i = 0
            // After sorting, the largest position across all spans is returned.
            val lastVisibleItems = (lm as StaggeredGridLayoutManager).findLastVisibleItemPositions(null)
            lastVisibleItems.sort()
            i = lastVisibleItems.size - 1
            return lastVisibleItems[i]
        }
    }

    companion object {

        @JvmStatic
        fun centerOffsetOf(recyclerView: CenteringRecyclerView, position: Int, forward: Boolean, position2: Int): Int {
            return recyclerView.calculateCenterOffset(position, forward, position2)
        }
    }
}
