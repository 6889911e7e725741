/*
 * Translate animation that can hold its position: while isFrozen is true, each frame shifts
 * startTime so the elapsed time stays fixed.
 */
package app.animation

import android.view.animation.Transformation
import android.view.animation.TranslateAnimation

const val STATE_CURRENT = 0
const val STATE_OTHER = 1


class FrozenTimeTranslateAnimation(fromXDelta: Float, toXDelta: Float, fromYDelta: Float, toYDelta: Float) : TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta) {

    private var offset: Long = 0
    var isFrozen = false

    override fun getTransformation(currentTime: Long, outTransformation: Transformation): Boolean {
        // Elapsed time is captured on the first frozen frame; offset 0 means unset, so a freeze at
        // elapsed time 0 captures again on later frames.
        if (isFrozen && (offset == 0L)) {
            offset = currentTime - startTime
        }

        if (isFrozen) {
            startTime = currentTime - offset
        }

        return super.getTransformation(currentTime, outTransformation)
    }
}
