package app.ui.animation

import jp.wasabeef.glide.transformations.BlurTransformation

/**
 * Holds the value 22, passed to BlurTransformation.
 */
class ZoomConfig : BlurTransformation(22) {
    companion object {
        @JvmField
        val defaultInstance = ZoomConfig()
    }
}
