package app.gesture

import android.view.View
import androidx.drawerlayout.widget.DrawerLayout

private const val SLIDING_THRESHOLD = 0.125f

/**
 * Fires onLeftSwipe once per opening of rightDrawer, when it slides past an eighth of its width.
 */
class DrawerSwipeListener(private val rightDrawer: View, private val onLeftSwipe: () -> Unit) : DrawerLayout.DrawerListener {

    private var lastSlideOffset: Float = 0f
        private var thresholdReached = false

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
        if (drawerView == rightDrawer) {
            // Only a growing offset, meaning the drawer is opening, can fire the callback.
            if (slideOffset > lastSlideOffset) {
                //Only notify if we didn't reach the threshold before
                if (slideOffset > SLIDING_THRESHOLD && !thresholdReached) {
                    thresholdReached = true
                    onLeftSwipe()
                }
            } else {
                //reset the threshold in case we are going to open the drawer again
                if (thresholdReached && slideOffset == 0f) {
                    thresholdReached = false
                }

            }
            //Store offset for next event
            lastSlideOffset = slideOffset
        }
    }

    override fun onDrawerStateChanged(newState: Int) {

    }

    override fun onDrawerOpened(drawerView: View) {

    }

    override fun onDrawerClosed(drawerView: View) {

    }
}
