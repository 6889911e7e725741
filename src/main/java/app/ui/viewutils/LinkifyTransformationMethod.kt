/*
 * Makes the links in a TextView clickable through CustomClickURLSpan. On each transformation it
 * runs Linkify over the view's current text, then swaps every URLSpan it finds for a
 * CustomClickURLSpan with the same range and URL. Views that are not TextViews, or whose text is
 * not Spannable, get source back unchanged.
 */
package app.ui.viewutils

import android.graphics.Rect
import android.text.Spannable
import android.text.Spanned
import android.text.method.TransformationMethod
import android.text.style.URLSpan
import android.text.util.Linkify
import android.view.View
import android.widget.TextView
import galsatia.pgs.com.galsatia.utils.linkify.CustomClickURLSpan

class LinkifyTransformationMethod : TransformationMethod {

    override fun getTransformation(source: CharSequence, view: View): CharSequence {
        return if (view is TextView) {
            // Linkify works on the view's text rather than on source, adding URL spans for every
            // pattern that Linkify.ALL covers.
            Linkify.addLinks(view, Linkify.ALL)

            if (view.text != null && view.text is Spannable) {
                val spannable = (view.text as Spannable)
                // replace the default URL spans with spans that handle the click themselves
                for (url in spannable.getSpans(0, view.length(), URLSpan::class.java).reversed()) {

                    val start = spannable.getSpanStart(url)
                    val end = spannable.getSpanEnd(url)
                    val spanUrl = url.url
                    spannable.removeSpan(url)
                    // Exclusive-exclusive spans do not grow when text is inserted at their edges.
                    spannable.setSpan(CustomClickURLSpan(spanUrl), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }

                spannable
            } else {
                source
            }
        } else {
            source
        }
    }

    override fun onFocusChanged(view: View?, sourceText: CharSequence?, focused: Boolean, direction: Int,
                                previouslyFocusedRect: Rect?) {
    }
}
