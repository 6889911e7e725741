package galsatia.pgs.com.galsatia.utils.linkify

import android.text.style.URLSpan
import android.view.View

import app.browser.openUrl

/**
 * URLSpan that opens its link through openUrl instead of the default handler.
 */
class CustomClickURLSpan(url: String) : URLSpan(url) {

    override fun onClick(widget: View) {
        // The empty third argument is passed as given for every link.
        widget.context.openUrl(url, "")
    }
}
