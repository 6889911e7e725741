/*
 * Shows one of four bundled HTML pages (about, terms, FAQ, privacy policy) in a WebView, chosen by
 * the integer mode that the Launcher functions put in the intent. onCreate reads the mode and
 * installs clients that drive the progress bar and send every clicked link to openUrl instead of
 * the WebView. It also enables JavaScript and DOM storage, then calls loadContent, which sets the
 * title and either loads the asset URL or restores the saved WebView state. The WebView state goes
 * into the bundle in onSaveInstanceState. The mode also picks the analytics action sent on a fresh
 * start and the screen name sent on each resume, and a mode outside the four skips both.
 */
package galsatia.pgs.com.galsatia.features.faq

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import app.browser.openUrl
import com.galsatia.apps.redmountain.R
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity

class FaqTermsAboutActivity : BaseActivity() {

    companion object Launcher {

        private const val EXTRA_MODE = "extra_mode"
        private const val MODE_ABOUT = 0
        private const val MODE_TERMS = 1
        private const val MODE_FAQ = 2
        private const val MODE_PRIVACY_POLICY = 3
        private const val FILE_PREFIX = "file:///android_asset/html/"
        private const val FILE_SUFFIX = ".html"

        fun startAbout(context: Context) =
                context.startActivity(Intent(context, FaqTermsAboutActivity::class.java).apply {
                    putExtra(EXTRA_MODE, MODE_ABOUT)
                })

        fun startTerms(context: Context) =
                context.startActivity(Intent(context, FaqTermsAboutActivity::class.java).apply {
                    putExtra(EXTRA_MODE, MODE_TERMS)
                })

        fun startFaq(context: Context) =
                context.startActivity(Intent(context, FaqTermsAboutActivity::class.java).apply {
                    putExtra(EXTRA_MODE, MODE_FAQ)
                })

        fun startPrivacyPolicy(context: Context) =
                context.startActivity(Intent(context, FaqTermsAboutActivity::class.java).apply {
                    putExtra(EXTRA_MODE, MODE_PRIVACY_POLICY)
                })

    }

    private var webView: WebView? = null
    private var progressBar: ProgressBar? = null
    /**
     * The default of 0 only matters before onCreate, which replaces it with the extra, or -1 when
     * the extra is missing.
     */
    private var mode: Int = 0
    private var url: String? = null

    /**
     * Rebuilt on each read; the result depends only on the constants.
     */
    private val termsUrl: String
        get() {
            val sb: StringBuilder = StringBuilder()
            sb.append(FILE_PREFIX)
            sb.append("terms")
            sb.append(FILE_SUFFIX)
            return sb.toString()
        }

    private val aboutUrl: String
        get() {
            val sb: StringBuilder = StringBuilder()
            sb.append(FILE_PREFIX)
            sb.append("about")
            sb.append(FILE_SUFFIX)
            return sb.toString()
        }

    private val faqUrl: String
        get() {
            val sb: StringBuilder = StringBuilder()
            sb.append(FILE_PREFIX)
            sb.append("faq")
            sb.append(FILE_SUFFIX)
            return sb.toString()
        }

    private val privacyPolicyUrl: String
        get() {
            val sb: StringBuilder = StringBuilder()
            sb.append(FILE_PREFIX)
            sb.append("privacy_policy")
            sb.append(FILE_SUFFIX)
            return sb.toString()
        }

    /**
     * Walks back through the WebView's history first and leaves the activity only when there is no
     * earlier page.
     */
    override fun onBackPressed() {
        if (webView!!.canGoBack()) {
            webView!!.goBack()
        } else {
            super.onBackPressed()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        // -1 matches no mode, so loadContent sets no title and no URL, and both analytics calls
        // return early.
        mode = intent.getIntExtra(EXTRA_MODE, -1)
        webView = findViewById(R.id.webviewHolder)
        webView!!.setWebViewClient(object : WebViewClient() {
            // Hides the progress bar once loading ends. The null check is needed because the bar
            // is assigned after loading starts.
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                if (progressBar != null) {
                    progressBar!!.setVisibility(View.GONE)
                }
            }

            // Returning true stops the WebView from loading the link itself; openUrl receives the
            // link and the current activity title.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                this@FaqTermsAboutActivity.openUrl(url, title.toString())
                return true
            }
        })
        webView!!.setWebChromeClient(object : WebChromeClient() {

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)

                // Progress runs from 0 to 100. The bar is hidden at 100 and shown again if a new
                // load reports lower progress.
                progressBar?.progress = newProgress
                if (newProgress == 100) {
                    progressBar?.visibility = View.GONE
                } else if (progressBar?.visibility == View.GONE) {
                    progressBar?.visibility = View.VISIBLE
                }
            }
        })
        val settings = webView!!.settings
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.domStorageEnabled = true
        loadContent(savedInstanceState)
        progressBar = findViewById<ProgressBar>(R.id.pageLoadingProgress)
        if (progressBar != null) {
            progressBar!!.setVisibility(View.VISIBLE)
        }
        if (savedInstanceState == null) {
            var actionId: Int = 0
            // The else branch returns from onCreate without sending an event. This is safe only
            // because sending the event is the last step.
            when (mode) {
                MODE_ABOUT -> actionId = R.string.ga_event_action_about_opened
                MODE_TERMS -> actionId = R.string.ga_event_action_terms_opened
                MODE_FAQ -> actionId = R.string.ga_event_action_faq_opened
                MODE_PRIVACY_POLICY -> actionId = R.string.ga_event_action_privacy_policy_opened
                else -> return
            }
            firebaseManager
                    .sendAnalyticsEvent(R.string.ga_event_category_faq_terms_about, actionId, null)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Puts the WebView history and page back from the bundle that onSaveInstanceState filled.
        webView!!.restoreState(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        var nameId: Int = 0
        // Sends one screen-view event per resume, named after the current mode; an unknown mode
        // sends nothing.
        when (mode) {
            MODE_ABOUT -> nameId = R.string.ga_about_activity_name
            MODE_TERMS -> nameId = R.string.ga_terms_activity_name
            MODE_FAQ -> nameId = R.string.ga_faq_activity_name
            MODE_PRIVACY_POLICY -> nameId = R.string.ga_privacy_policy_activity_name
            else -> return
        }
        firebaseManager.sendAnalyticsEvent(R.string.ga_event_category_screen_view, nameId, null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the WebView state into the same bundle that onRestoreInstanceState and loadContent
        // read from.
        webView!!.saveState(outState)
    }


    /**
     * Sets the title and URL for the current mode, then either loads that URL (fresh start) or
     * restores the saved WebView state (recreation). It must run after webView is assigned,
     * because the final step dereferences it.
     */
    fun loadContent(savedInstanceState: Bundle?) {
        when (mode) {
            MODE_ABOUT -> {
                setTitle(R.string.about_us)
                if (webView != null) {
                    url = aboutUrl
                }
            }
            MODE_TERMS -> {
                setTitle(R.string.terms)
                if (webView != null) {
                    url = termsUrl
                }
            }
            MODE_FAQ -> {
                setTitle(R.string.faq)
                if (webView != null) {
                    url = faqUrl
                }
            }
            MODE_PRIVACY_POLICY -> {
                setTitle(R.string.privacy_policy)
                if (webView != null) {
                    url = privacyPolicyUrl
                }
            }
        }
        // With saved state, the stored page and history are restored instead of reloading the
        // asset, so in-page navigation is kept.
        if (savedInstanceState == null) {
            webView!!.loadUrl(url)
        } else {
            webView!!.restoreState(savedInstanceState)
        }
    }
}
