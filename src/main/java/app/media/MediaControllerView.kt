/*
 * MediaController that reports show() and hide() to one optional Callback. setCallback replaces
 * any earlier listener, and clearCallback detaches it.
 */
package app.media

import android.content.Context
import android.widget.MediaController

class MediaControllerView(ctx: Context) : MediaController(ctx) {

    interface Callback {

        fun onShow()

        fun onHide()

    }

    private var callback: Callback? = null

    fun clearCallback() {
        callback = null
    }

    override fun hide() {
        super.hide()
        callback?.onHide()
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override fun show() {
        super.show()
        callback?.onShow()
    }

    override fun show(timeout: Int) {
        // A timeout of zero or less is dropped here, so the controller is not shown and no
        // callback fires for that call.
        if (timeout > 0) {
            super.show(timeout)
        }
    }

}
