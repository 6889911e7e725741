package app.ui.animation

import jp.wasabeef.glide.transformations.gpu.BrightnessFilterTransformation

/**
 * Holds the offset -0.2f, passed to BrightnessFilterTransformation.
 */
class LabelOffsetConfig : BrightnessFilterTransformation(-0.2f){
    companion object {
        @JvmField
        val defaultInstance = LabelOffsetConfig()
    }
}
