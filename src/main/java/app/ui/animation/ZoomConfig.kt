package app.ui.animation

import k.b.a.a.b

/**
 * Holds the value 22, passed to b.
 */
class ZoomConfig : b(22) {
    companion object {
        @JvmField
        val defaultInstance = ZoomConfig()
    }
}
