/*
 * Forwards every broadcast it receives, unchanged, to BootJobIntentService, so the rescheduling
 * work runs as queued background work instead of inside onReceive.
 */
package galsatia.pgs.com.galsatia.features.notifications.broadcasts

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Enqueue scheduled reminders and notifications on Boot of device.
 */
class BootBroadcastReceiver : BroadcastReceiver() {

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    override fun onReceive(context: Context, intent: Intent) {
        BootJobIntentService.enqueue(context, intent)
    }
}
