/*
 * Shows one URL from the launching intent in a CustomWebView, with a progress bar that the chrome
 * client fills and the page client hides once loading ends. The WebViewClient logs load errors and
 * reloads any page that finishes short of full progress. On an SSL error it asks the user whether
 * to proceed, and the sslErrorOccurred flag ties these together so a page held at that prompt is
 * not reloaded. The chrome client asks the user before granting geolocation. The url field feeds
 * the first load and the share action, is replaced by the WebView's current URL when state is
 * saved, and back navigation walks the WebView history before leaving the screen.
 */
package galsatia.pgs.com.galsatia.components.webview

import android.content.Context
import android.content.Intent
import android.net.http.SslError
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import com.galsatia.apps.redmountain.R
import io.reactivex.disposables.CompositeDisposable
import java.util.Locale
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import app.share.ShareHelper

/**
 * An Activity used to show URLs in a WebView inside the app.
 */
class WebViewActivity : BaseActivity() {
    /**
     * Starts as the intent's address; after onSaveInstanceState it holds the page actually shown,
     * which is what the share action sends.
     */
    private var url: String? = null
    /**
     * Set when an SSL dialog is raised and cleared by either dialog button; while true,
     * onPageFinished hides the bar instead of reloading.
     */
    private var sslErrorOccurred = false
    /**
     * Disposed in onDestroy together with the activity.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_webview)

        // Without extras, url stays null and nothing is loaded on a first create.
        intent?.extras?.let {
            title = it.getString(URL_TITLE)
            url = it.getString(URL_ADDRESS)
        }

        // Made visible before any load; onProgressChanged fills it and onPageFinished hides it.
        findViewById<ProgressBar>(R.id.pageLoadingProgress).apply {
            visibility = View.VISIBLE
        }
        findViewById<CustomWebView>(R.id.webviewHolder).apply {
            webViewClient = object : WebViewClient() {
                override fun onReceivedError(
                    view: WebView,
                    request: WebResourceRequest,
                    error: WebResourceError
                ) {
                    super.onReceivedError(view, request, error)
                    LogUtils.logWarning("Error loading url on received")
                }

                override fun onReceivedHttpError(
                    view: WebView,
                    request: WebResourceRequest,
                    errorResponse: WebResourceResponse
                ) {
                    super.onReceivedHttpError(view, request, errorResponse)
                    LogUtils.logWarning("Http Error loading url")
                }

                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                    val progressBar = this@WebViewActivity.findViewById<ProgressBar>(R.id.pageLoadingProgress)
                    // A finish below 100 counts as incomplete, e.g. progress 80 triggers
                    // view.reload(); at 100, or while an SSL prompt is pending, the bar is hidden
                    // instead.
                    if (progressBar.progress < 100 && !sslErrorOccurred) {
                        LogUtils.logWarningForClass(WebViewActivity::class.java, "BAD progress, reload")
                        view.reload()
                    } else {
                        LogUtils.logInfoForClass(WebViewActivity::class.java, "OK progress, finish")
                        this@WebViewActivity.findViewById<ProgressBar>(R.id.pageLoadingProgress)?.apply {
                            visibility = View.INVISIBLE
                        }
                    }
                }

                // No super call, so the load waits on this handler until a dialog button calls
                // proceed or cancel.
                override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                    LogUtils.logWarning("SSL Error - $error")
                    sslErrorOccurred = true
                    val builder = AlertDialog.Builder(view.context)
                    // This formatted text only goes to the throwable log; the dialog shows the
                    // unformatted string.
                    val alertText = String.format(
                        Locale.getDefault(), getString(R.string.ssl_error_text), error
                    )
                    LogUtils.logThrowable(Exception(alertText))
                    builder.setTitle(R.string.ssl_error_title)
                    // SslError's primaryError constants start at 0, so every known error gets the
                    // message text; only a negative value leaves it empty.
                    val message = if (error.primaryError > -1) {
                        getString(R.string.ssl_error_text)
                    } else {
                        ""
                    }
                    builder.setMessage(message)
                    builder.setPositiveButton(R.string.ssl_error_continue, { _, _ ->
                        handler.proceed()
                        sslErrorOccurred = false
                    })

                    builder.setNegativeButton(R.string.cancel, { _, _ ->
                        handler.cancel()
                        sslErrorOccurred = false
                        // After cancelling, back steps through WebView history or closes the
                        // activity.
                        onBackPressed()
                    })
                    val dialog = builder.create()
                    // The dialog is only shown while the activity is not finishing.
                    if (!isFinishing) {
                        dialog.show()
                    }
                }
            }
            webChromeClient = object : WebChromeClient() {
                override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
                    // When finishing, the request is denied without a prompt so the callback is
                    // still answered; the third argument false means the choice is not retained.
                    if (isFinishing) {
                        callback.invoke(origin, false, false)
                        return
                    }
                    AlertDialog.Builder(this@WebViewActivity)
                        .setTitle(origin)
                        .setMessage("This page wants to use your location.")
                        .setPositiveButton(android.R.string.ok) { _, _ ->
                            callback.invoke(origin, true, false)
                        }
                        .setNegativeButton(R.string.cancel) { _, _ ->
                            callback.invoke(origin, false, false)
                        }
                        .setOnCancelListener {
                            // Dismissing the dialog counts as a denial, so the cancel path answers
                            // the callback as well.
                            callback.invoke(origin, false, false)
                        }
                        .show()
                }

                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    val progressBar = this@WebViewActivity.findViewById<ProgressBar>(R.id.pageLoadingProgress)
                    // onPageFinished hides the bar, so any later load in the page makes it visible
                    // again here.
                    if (!progressBar.isShown) {
                        progressBar.apply {
                            visibility = View.VISIBLE
                        }
                    }
                    progressBar.apply {
                        progress = newProgress
                    }
                }
            }
            // On recreation, the WebView's saved history is restored instead of loading url
            // afresh.
            if (savedInstanceState == null) {
                this@WebViewActivity.url?.let { originalUrl ->
                    // PDF files are opened through the Google Drive viewer
                    val pageUrl = if (originalUrl.endsWith(".pdf") && !originalUrl.contains(googleViewerUrl)) googleViewerUrl + originalUrl else originalUrl

                    loadUrl(pageUrl)

                    // The event label is built from the original URL, not the viewer-wrapped one.
                    firebaseManager.sendAnalyticsEvent(
                            R.string.ga_event_category_web_url,
                            R.string.ga_event_action_url_opened,
                            { "${this?.refNumberPrefix}, $originalUrl" }
                    )
                }
            } else {
                restoreState(savedInstanceState)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Forwarding the lifecycle lets the WebView resume and pause its own processing along with
        // the activity.
        findViewById<CustomWebView>(R.id.webviewHolder).onResume()
        firebaseManager.sendAnalyticsEvent(
                R.string.ga_event_category_screen_view,
                R.string.ga_web_url_activity_name,
                null
        )
    }

    override fun onPause() {
        super.onPause()
        findViewById<CustomWebView>(R.id.webviewHolder).onPause()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.share_black, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Writes the WebView history into the bundle that onCreate and onRestoreInstanceState
        // later read back.
        findViewById<CustomWebView>(R.id.webviewHolder).saveState(outState)
        // Replaces the intent URL with the page now shown, so sharing offers what the user sees.
        url = findViewById<CustomWebView>(R.id.webviewHolder).url
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Called after onCreate whenever a saved bundle exists.
        findViewById<CustomWebView>(R.id.webviewHolder).restoreState(savedInstanceState)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_share -> {
                url?.let {
                    // A null or blank url makes share do nothing, but the item still counts as
                    // handled.
                    if (!it.isBlank()) ShareHelper.instance.shareText(this@WebViewActivity, it)
                }
                true
            }
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    companion object {
        private const val URL_TITLE = "URL_TIT"
        private const val URL_ADDRESS = "URL_ADDR"
        private const val googleViewerUrl = "https://drive.google.com/viewerng/viewer?embedded=true&url="
        /**
         * The title defaults to empty and is read back in onCreate as the activity title; both
         * values travel as intent extras.
         */
        fun start(context: Context, webUrl: String, title: String = "") {
            LogUtils.logInfoForClass(WebViewActivity::class.java, "startActivity($webUrl, $title)")
            context.startActivity(Intent(context, WebViewActivity::class.java).also {
                it.putExtra(URL_ADDRESS, webUrl)
                it.putExtra(URL_TITLE, title)
            })
        }
    }

    /**
     * Back first moves through the WebView's page history and leaves the activity only when none
     * is left.
     */
    override fun onBackPressed() {
        if (findViewById<CustomWebView>(R.id.webviewHolder).canGoBack()) {
            findViewById<CustomWebView>(R.id.webviewHolder).goBack()
        } else {
            super.onBackPressed()
        }
    }
}
