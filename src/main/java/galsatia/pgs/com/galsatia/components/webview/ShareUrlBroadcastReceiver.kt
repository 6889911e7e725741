package galsatia.pgs.com.galsatia.components.webview

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * The [BroadcastReceiver] that receives a URL as intent data and shares it
 * using the standard Android share chooser.
 */
class ShareUrlBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Does nothing when the broadcast carries no data URI.
        intent.dataString?.also {
            val shareIntent = Intent().apply {
                action = Intent.ACTION_SEND
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, it)
            }
            Intent.createChooser(shareIntent, "Share url").also {
                // A receiver's context is not an activity, so starting the chooser needs a new
                // task.
                it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(it)
            }
        }
    }
}
