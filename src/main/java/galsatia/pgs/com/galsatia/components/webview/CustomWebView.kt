package galsatia.pgs.com.galsatia.components.webview

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * The WebView of activity_custom_webview; WebViewActivity makes only standard WebView calls on it.
 */
class CustomWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.webViewStyle
) : WebView(context, attrs, defStyleAttr)
