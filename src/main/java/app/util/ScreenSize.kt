/*
 * Records the root view's width and height in process-wide fields, which stay 0 until the first
 * global layout pass.
 */
package app.util

import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewTreeObserver
import app.ui.viewutils.HtmlHelper
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

object ScreenSize {
    var width = 0
        private set

    var height = 0
        private set

    fun getDisplayMetrics(context: Context): DisplayMetrics =
        context.resources.displayMetrics

    fun trackRootViewSize(rootView: View) {
        rootView.viewTreeObserver
            .addOnGlobalLayoutListener(
                RootViewLayoutListener(
                    rootView
                )
            )
    }

    class RootViewLayoutListener(private val view: View) : ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * The listener removes itself after its first callback, so the stored size reflects only
         * the first layout and later resizes are not tracked.
         */
        override fun onGlobalLayout() {
            width = view.width
            height = view.height
            LogUtils.logDebugForClass(
                RootViewLayoutListener::class.java,
                "RootView dimens h=$height,w=$width"
            )
            HtmlHelper.removeLayoutListener(
                view,
                this
            )
        }
    }
}
