/*
 * Fade-out helpers for views, including a pair of arrow views; showWithAlpha undoes a fade by
 * restoring full opacity and visibility.
 */
package app.ui.viewutils

import android.view.View
import com.galsatia.apps.redmountain.R

/**
 * Alpha stays at 0 after the fade, and the end action sets INVISIBLE, which keeps layout space, or
 * GONE.
 */
fun View.fadeOut(duration: Long, startDelay: Long, invisible: Boolean) =
        animate().alpha(0f)
                .setDuration(duration)
                .setStartDelay(startDelay)
                .withEndAction { visibility = if (invisible) View.INVISIBLE else View.GONE }

fun hideArrows(leftArrow: View, rightArrow: View, invisible: Boolean = false) {
    // Both arrows use the same resource-defined length and delay, so they fade together.
    val animationLength = leftArrow.resources.getInteger(R.integer.arrow_hiding_animation_length).toLong()
    val delay = leftArrow.resources.getInteger(R.integer.arrow_hiding_delay_length).toLong()
    leftArrow.fadeOut(animationLength, delay, invisible)
    rightArrow.fadeOut(animationLength, delay, invisible)
}

fun View.showWithAlpha() {
    alpha = 1f
    visibility = View.VISIBLE
}
