/*
 * Picks a viewer for a link. openUrl first normalises the scheme, then sends PDFs and unviewable
 * links to WebViewActivity, Facebook links through openFacebookUrl, and other links to a Custom
 * Tab. canHandleUrl is the shared test: it asks the package manager whether any activity resolves
 * an ACTION_VIEW intent for the URL. openCustomTab styles the tab and relies on addShareAction for
 * its share control.
 */
package app.browser

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import androidx.appcompat.content.res.AppCompatResources
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.graphics.drawable.toBitmap
import com.galsatia.apps.redmountain.R
import galsatia.pgs.com.galsatia.components.webview.ShareUrlBroadcastReceiver
import galsatia.pgs.com.galsatia.components.webview.WebViewActivity

fun Context.canHandleUrl(url: String): Boolean {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    return packageManager.resolveActivity(intent, 0) != null
}

fun String.ensureHttpScheme(): String {
    val trimmed = this.trim { it <= ' ' }
    return if (Uri.parse(trimmed).scheme.isNullOrBlank()) {
        "http://$trimmed"
    } else {
        trimmed
    }
}

fun isFacebookUrl(url: String): Boolean {
    return url.contains("""https?://.{0,4}facebook.com/""".toRegex())
}

// Prefers the Facebook app's web modal, then any app for the plain URL, then the in-app web view.
fun Context.openFacebookUrl(url: String) {
    val fbUrl = "fb://facewebmodal/f?href=$url"
    when {
        canHandleUrl(fbUrl) -> openCustomTab(fbUrl)
        canHandleUrl(url) -> openCustomTab(url)
        else -> WebViewActivity.start(this, url)
    }
}

fun Context.openCustomTab(url: String) {
    val tabBuilder = CustomTabsIntent.Builder()
    tabBuilder.setToolbarColor(Color.WHITE)
    AppCompatResources.getDrawable(this, R.drawable.ic_arrow_back_accent)?.let {
        val bitmap = it.toBitmap()
        if (bitmap != null) {
            tabBuilder.setCloseButtonIcon(bitmap)
        }
    }
    tabBuilder.addShareAction(this)
    tabBuilder.enableUrlBarHiding()
    tabBuilder
            .build()
            .launchUrl(this, Uri.parse(url))
}

fun Context.openUrl(url: String, title: String? = ""): Unit {
    val correctedUrl = url.ensureHttpScheme()
    when {
        // This test runs before the Facebook and resolver checks and is case-sensitive. A link
        // ending in .pdf always goes to WebViewActivity, while one ending in .PDF falls through to
        // the later branches.
        correctedUrl.endsWith(".pdf") -> WebViewActivity.start(this, correctedUrl, title.orEmpty())
        isFacebookUrl(correctedUrl) -> openFacebookUrl(correctedUrl)
        canHandleUrl(correctedUrl) -> openCustomTab(correctedUrl)
        else -> WebViewActivity.start(this, correctedUrl, title.orEmpty())
    }
}

fun CustomTabsIntent.Builder.addShareAction(context: Context): CustomTabsIntent.Builder {
    AppCompatResources.getDrawable(context, R.drawable.ic_share_24dp)?.let {
        val bitmap = it.toBitmap()
        if (bitmap != null) {
            // The receiver intent and PendingIntent use the application context and request code
            // 0, so every tab built here shares one broadcast target.
            val intent = Intent(context.applicationContext, ShareUrlBroadcastReceiver::class.java)
            val pendingIntent =
                    PendingIntent.getBroadcast(context.applicationContext, 0, intent, 0)
            setActionButton(bitmap, context.getString(R.string.share), pendingIntent)
            return this
        }
    }
    // Falls back to the default share menu item when no share icon is available.
    addDefaultShareMenuItem()
    return this
}
