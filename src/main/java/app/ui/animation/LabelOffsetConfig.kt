package app.ui.animation

import k.b.a.a.c.a

/**
 * Holds the offset -0.2f, passed to a.
 */
class LabelOffsetConfig : a(-0.2f){
    companion object {
        @JvmField
        val defaultInstance = LabelOffsetConfig()
    }
}
