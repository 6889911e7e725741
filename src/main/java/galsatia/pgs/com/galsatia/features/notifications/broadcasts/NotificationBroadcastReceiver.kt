/*
 * Passes every broadcast it receives to NotificationJobIntentService. It also builds the explicit
 * intents that service expects: one carrying a notification id, and one carrying a flight id and
 * an itinerary id for a flight reminder.
 */
package galsatia.pgs.com.galsatia.features.notifications.broadcasts

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Hands received notification broadcasts over to [NotificationJobIntentService].
 */
class NotificationBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        NotificationJobIntentService.enqueue(context, intent)
    }

    companion object {
        fun createNotificationIntent(context: Context, notificationId: Long): Intent {
            val notificationIntent = Intent(context, NotificationBroadcastReceiver::class.java)
            // The key and the Long type must match the getLongExtra read in
            // NotificationJobIntentService; a mismatched type reads back as the -1 default.
            notificationIntent.putExtra("EXTRA_NOTIFICATION_ID", notificationId)

            return notificationIntent
        }

        fun createFlightReminderIntent(context: Context, flightId: Int, itineraryId: Long): Intent {
            val intent = Intent(context, NotificationBroadcastReceiver::class.java)
            // The flight id is stored as an Int and the itinerary id as a Long, matching
            // getIntExtra and getLongExtra on the receiving side.
            intent.putExtra("EXTRA_FLIGHT_24H_REMINDER_FLIGHT_ID", flightId)
            intent.putExtra("EXTRA_FLIGHT_24H_REMINDER_ITINERARY_ID", itineraryId)

            return intent
        }
    }
}
