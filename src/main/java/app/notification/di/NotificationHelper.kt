/*
 * Builds and posts the app's system notifications through NotificationCompat, all with the same
 * look: the notification icon, the app name as title, the accent colour and an expandable big-text
 * body. Each show method first checks the user's notification setting. It then picks a channel id
 * from string resources, gets a tap intent from the target screen, and posts through the injected
 * NotificationManager. The notification id it posts under decides which earlier notification is
 * replaced. The data-refresh method instead returns an unposted notification and does not consult
 * the setting.
 */
package app.notification.di

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import app.db.entity.Notification as DbNotification
import app.flight.notification.events.FlightNotificationData
import com.galsatia.apps.redmountain.R
import kotlin.Pair
import galsatia.pgs.com.galsatia.features.flights.view.details.FlightDetailsActivity
import galsatia.pgs.com.galsatia.features.inspirations.view.activity.InspirationsActivity
import galsatia.pgs.com.galsatia.features.messages.MessagesActivity
import galsatia.pgs.com.galsatia.features.notifications.model.NotificationVM
import galsatia.pgs.com.galsatia.features.settings.prefs.SettingsPrefManager
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.NotificationType
import galsatia.pgs.com.galsatia.model.inspirations.Inspiration

/**
 * Holds the application context used for resources and intents, the settings manager checked
 * before each posting, and the NotificationManager that does the posting.
 */
class NotificationHelper(
    private val applicationContext: Context,
    private val settingsPrefManager: SettingsPrefManager,
    private val notificationManager: NotificationManager,
) {
    fun buildDataRefreshNotification(): Notification {
        // On Android 8 and later, a notification only appears if this id matches a registered
        // channel.
        val channelId = applicationContext.getString(R.string.app_data_refresh_notification_channel_id)

        // This is the launch intent of the app's own package, so a tap opens its default entry
        // screen.
        val intent =
            applicationContext.packageManager.getLaunchIntentForPackage(applicationContext.packageName)

        // Request code 0 is always passed here, so repeated calls with an equal intent share one
        // PendingIntent. FLAG_IMMUTABLE stops the receiver from altering the intent, and apps
        // targeting Android 12 or later must give a mutability flag.
        val mainAppPinedIntent =
            PendingIntent.getActivity(
                applicationContext,
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE,
            )

        // run makes the builder the receiver, so `color =` calls setColor and build() becomes the
        // return value. Auto-cancel is never set, so a tap leaves this notification in place.
        return NotificationCompat.Builder(applicationContext, channelId).run {
            setSmallIcon(R.drawable.ic_notification)
            setContentIntent(mainAppPinedIntent)
            setContentTitle(applicationContext.getString(R.string.app_name))
            setContentText(applicationContext.getString(R.string.app_data_download_notification))
            color = ContextCompat.getColor(applicationContext, R.color.accent_color)
            build()
        }
    }

    fun showFlightDataNotification(data: FlightNotificationData) {
        // If notifications are disabled in settings, the method returns without posting anything.
        if (settingsPrefManager.areNotificationsEnabled()) {
            // Empty text posts nothing, so no blank flight notification appears.
            if (data.notificationText.isNotEmpty()) {
                val intent = FlightDetailsActivity.createPendingIntent(applicationContext, data)

                val channelId = applicationContext.getString(R.string.flights_data_notification_channel_id)

                NotificationCompat.Builder(applicationContext, channelId).run {
                    setSmallIcon(R.drawable.ic_notification)
                    setContentTitle(applicationContext.getString(R.string.app_name))
                    setContentIntent(intent)
                    color = ContextCompat.getColor(applicationContext, R.color.accent_color)
                    setContentText(data.notificationText)
                    setAutoCancel(true)
                    // DEFAULT_ALL asks for the default sound, vibration and lights, where the
                    // channel and OS version allow them.
                    setDefaults(NotificationCompat.DEFAULT_ALL)
                    // The plain content text shows collapsed to one line, and BigTextStyle shows
                    // the whole text when the notification is expanded.
                    val style = NotificationCompat.BigTextStyle()
                    style.bigText(data.notificationText)
                    setStyle(style)
                    // Posting again with the same id replaces the earlier notification for that
                    // flight event instead of adding a second one.
                    notificationManager.notify(data.notificationId.toInt(), build())
                }
            }
        }
    }

    /**
     * Builds and posts exactly what showFlightDataNotification does, on the same channel, under
     * the same id and with the same checks.
     */
    fun showFlightDataAlert(data: FlightNotificationData) {
        if (settingsPrefManager.areNotificationsEnabled()) {
            if (data.notificationText.isNotEmpty()) {
                val intent = FlightDetailsActivity.createPendingIntent(applicationContext, data)

                val channelId = applicationContext.getString(R.string.flights_data_notification_channel_id)

                NotificationCompat.Builder(applicationContext, channelId).run {
                    setSmallIcon(R.drawable.ic_notification)
                    setContentTitle(applicationContext.getString(R.string.app_name))
                    setContentIntent(intent)
                    color = ContextCompat.getColor(applicationContext, R.color.accent_color)
                    setContentText(data.notificationText)
                    setAutoCancel(true)
                    setDefaults(NotificationCompat.DEFAULT_ALL)
                    val style = NotificationCompat.BigTextStyle()
                    style.bigText(data.notificationText)
                    setStyle(style)
                    notificationManager.notify(data.notificationId.toInt(), build())
                }
            }
        }
    }

    /**
     * Opens the messages screen for the given itinerary. Unlike the flight methods, an empty text
     * is still posted.
     */
    fun showMessageNotification(itineraryId: Long, text: String) {
        if (settingsPrefManager.areNotificationsEnabled()) {
            val intent = MessagesActivity.createNotificationIntent(applicationContext, itineraryId)

            val channelId = applicationContext.getString(R.string.messaging_notification_channel_id)

            NotificationCompat.Builder(applicationContext, channelId).run {
                setSmallIcon(R.drawable.ic_notification)
                setContentTitle(applicationContext.getString(R.string.app_name))
                setContentIntent(intent)
                color = ContextCompat.getColor(applicationContext, R.color.accent_color)
                setContentText(text)
                setAutoCancel(true)
                setDefaults(NotificationCompat.DEFAULT_ALL)
                val style = NotificationCompat.BigTextStyle()
                style.bigText(text)
                setStyle(style)
                // The fixed id 99400 means each new message notification replaces the previous
                // one, whatever itinerary it belongs to.
                notificationManager.notify(99400, build())
            }
        }
    }

    /**
     * Taps go to the same messages screen as showMessageNotification, but this uses the "other"
     * channel and its own fixed id.
     */
    fun showOtherNotification(itineraryId: Long, notificationText: String) {
        if (settingsPrefManager.areNotificationsEnabled()) {
            val intent = MessagesActivity.createNotificationIntent(applicationContext, itineraryId)

            val channelId = applicationContext.getString(R.string.other_notification_channel_id)

            NotificationCompat.Builder(applicationContext, channelId).run {
                setSmallIcon(R.drawable.ic_notification)
                setContentTitle(applicationContext.getString(R.string.app_name))
                setContentIntent(intent)
                color = ContextCompat.getColor(applicationContext, R.color.accent_color)
                setContentText(notificationText)
                setAutoCancel(true)
                setDefaults(NotificationCompat.DEFAULT_ALL)
                val style = NotificationCompat.BigTextStyle()
                style.bigText(notificationText)
                setStyle(style)
                // Fixed id 99000 keeps these separate from message notifications while each new
                // one replaces the last.
                notificationManager.notify(99000, build())
            }
        }
    }

    /**
     * All arguments except the text are only forwarded into the tap intent. id also becomes the
     * notification id.
     */
    fun showInspirationNotification(
        id: Long,
        notificationText: String,
        refCode: String,
        currentLoggedEntry: Pair<Itinerary?, Inspiration?>,
        source: Boolean
    ) {
        if (settingsPrefManager.areNotificationsEnabled()) {
            val intent = InspirationsActivity.createNotificationIntent(
                applicationContext, refCode, notificationText, id, currentLoggedEntry, source
            )

            val channelId = applicationContext.getString(R.string.inspiration_notification_channel_id)

            NotificationCompat.Builder(applicationContext, channelId).run {
                setSmallIcon(R.drawable.ic_notification)
                setContentTitle(applicationContext.getString(R.string.app_name))
                color = ContextCompat.getColor(applicationContext, R.color.accent_color)
                setContentText(notificationText)
                setContentIntent(intent)
                setAutoCancel(true)
                setDefaults(NotificationCompat.DEFAULT_ALL)
                val style = NotificationCompat.BigTextStyle()
                style.bigText(notificationText)
                setStyle(style)
                // toInt keeps only the low 32 bits of the Long, so 4294967301 becomes 5 and
                // collides with id 5.
                val notificationId = id.toInt()
                notificationManager.notify(notificationId, build())
            }
        }
    }

    fun showItineraryNotification(
        itinerary: Itinerary?,
        notification: DbNotification,
        notificationVM: NotificationVM
    ) {
        // If the itinerary or its id is null, nothing is built or posted. Otherwise the id is
        // passed on as `it`.
        itinerary?.id?.let {
            if (settingsPrefManager.areNotificationsEnabled()) {
                val intent = MessagesActivity.createNotificationIntent(applicationContext, it)

                // The notification type chooses the channel: GPS and TIME get their own channels,
                // and every other type, for example a message type, falls back to the "other"
                // channel.
                val channelId =
                    when (notification.type) {
                        NotificationType.GPS ->
                            applicationContext.getString(
                                R.string.gps_notification_channel_id
                            )
                        NotificationType.TIME ->
                            applicationContext.getString(
                                R.string.timed_notification_channel_id
                            )
                        else -> applicationContext.getString(R.string.other_notification_channel_id)
                    }

                NotificationCompat.Builder(applicationContext, channelId).run {
                    setSmallIcon(R.drawable.ic_notification)
                    setContentTitle(applicationContext.getString(R.string.app_name))
                    setContentIntent(intent)
                    color = ContextCompat.getColor(applicationContext, R.color.accent_color)
                    // The body text comes from the view model's content, not from the database
                    // entity.
                    setContentText(notificationVM.content)
                    setAutoCancel(true)
                    setDefaults(NotificationCompat.DEFAULT_ALL)
                    val style = NotificationCompat.BigTextStyle()
                    style.bigText(notificationVM.content)
                    setStyle(style)
                    // The database id is offset by 1000, so notification 7 posts as 1007 and a
                    // later posting for the same row replaces it.
                    notificationManager.notify(1000 + notification.id.toInt(), build())
                }
            }
        }
    }
}
