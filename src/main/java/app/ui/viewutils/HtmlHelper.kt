/*
 * Small helpers for parsing HTML into styled text and for detaching global layout listeners.
 */
package app.ui.viewutils

import android.os.Build
import android.text.Html
import android.text.Spanned
import android.view.View
import android.view.ViewTreeObserver

object HtmlHelper {

    fun toSpanned(text: String): Spanned {
        // API 24 and later need an explicit mode, and legacy mode matches the older
        // single-argument parse.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(text)
        }
    }

    fun removeLayoutListener(view: View, layoutListener: ViewTreeObserver.OnGlobalLayoutListener) {
        val observer = view.viewTreeObserver
        // Removing a listener from a dead observer throws, so removal happens only while the
        // observer is alive.
        if (observer.isAlive) {
            view.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        }
    }
}
