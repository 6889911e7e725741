/*
 * Shows the page named by WEBPAGE_URL_KEY in a WebView, keeping http and https navigation inside
 * the view and handing other schemes to an external activity. A touch listener reports each first
 * press to onViewTouch. The pageFinished flag is shared by the URL hook and the client callbacks:
 * a failed host lookup swaps in a bundled error page only while no page has finished since the
 * last navigation.
 */
package app.maps.poidetail

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.galsatia.apps.redmountain.R
import kotlinx.android.synthetic.main.poi_detail_web.view.*

class WebViewFragment : Fragment() {
    // False until onPageFinished; reset whenever the WebView asks whether to override a
    // navigation.
    private var pageFinished: Boolean = false
    var onViewTouch: ((view: View) -> Unit)? = null

    // Non-network URLs are handed to an external app instead of the web view
    private fun openExternalUrl(url: String?): Boolean {
        // Resetting here lets a lookup failure on a link the user followed still show the error
        // page.
        pageFinished = false
        if (!URLUtil.isNetworkUrl(url)) {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: ActivityNotFoundException) {
            }
            // True tells the WebView the URL was handled, so it is not loaded even when no
            // activity could open it.
            return true
        }
        // False lets the WebView load http and https URLs itself.
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.poi_detail_web, container, false)

        view.poi_details_web_view.setOnTouchListener { v, event ->

            if (event.actionMasked == MotionEvent.ACTION_DOWN)
                onViewTouch?.let { it(v) }

            v.performClick()

            // Not consuming the event keeps scrolling and link taps working in the WebView.
            false
        }

        view.poi_details_web_view.apply {
            webViewClient = object : WebViewClient() {
                // Both overloads, the older string form and the request form, route through
                // openExternalUrl so every API level behaves the same.
                override fun shouldOverrideUrlLoading(view: WebView, url: String) =
                        openExternalUrl(url)

                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest) =
                        openExternalUrl(request.url.toString())

                override fun onPageFinished(view: WebView?, url: String?) {
                    pageFinished = true
                    super.onPageFinished(view, url)
                }

                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                    // Errors after a page has finished are ignored, so a failing resource does not
                    // replace a page already shown.
                    if(!pageFinished) {
                        if(error?.errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                            // Only DNS failures swap in the bundled asset page; other errors leave
                            // the WebView's own handling.
                            view?.loadUrl("file:///android_asset/html/error.html")
                        }
                    }
                }
            }
        }.loadUrl(arguments?.getString("WEBPAGE_URL_KEY"))

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
