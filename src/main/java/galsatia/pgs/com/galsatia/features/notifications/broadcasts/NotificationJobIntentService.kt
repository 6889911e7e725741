/*
 * Background work that turns one broadcast into either a scheduled notification or a flight
 * reminder. An intent carrying a notification id loads a triple of itinerary, notification and
 * system notification through NotificationScheduler. If the app is in the foreground, it posts a
 * dialog event on EventBus; otherwise it shows a system notification. An intent carrying only a
 * flight id builds a reminder and either shows a system alert or posts a dialog event. Errors from
 * both subscriptions are discarded.
 */
package galsatia.pgs.com.galsatia.features.notifications.broadcasts

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import dagger.android.AndroidInjection
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import app.di.setters.MainApplication
import app.database.DatabaseManager
import app.cache.itinerary.PreferencesStore
import app.notification.di.NotificationScheduler
import app.notification.di.NotificationHelper
import app.flight.notification.events.FlightsReminderDialogEvent
import app.flight.notification.events.OverlayNotificationDialogEvent
import app.flight.notification.events.SingleNotificationDialogEvent
import galsatia.pgs.com.galsatia.model.NotificationType
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class NotificationJobIntentService : JobIntentService() {

    companion object {
        val TAG: String = NotificationJobIntentService::class.java.simpleName

        fun enqueue(context: Context, work: Intent) {
            // Job id 10003 keeps this queue apart from the 10001 used by BootJobIntentService.
            enqueueWork(context, NotificationJobIntentService::class.java, 10003, work)
        }
    }

    @Inject
    lateinit var notificationsHelper: NotificationScheduler

    @Inject
    lateinit var systemNotificationHelper: NotificationHelper

    @Inject
    lateinit var database: DatabaseManager

    @Inject
    lateinit var notificationStore: PreferencesStore

    private val disposables = CompositeDisposable()

    override fun onHandleWork(intent: Intent) {
        LogUtils.logInfoForClass(javaClass, "Notification broadcast received.")
        // -1 marks an absent id. The notification id is checked first, so an intent carrying both
        // ids takes the notification path.
        val notificationId = intent.getLongExtra("EXTRA_NOTIFICATION_ID", -1)
        if (notificationId != -1L) {
            LogUtils.logInfoForClass(javaClass, "notificationId: $notificationId")
            // The emitted Triple is unpacked by position: first is the itinerary, second the
            // notification, third the system notification.
            disposables.add(notificationsHelper.showNotification(notificationId).subscribe( {
                val itinerary = it.first
                val notification = it.second
                val systemNotification = it.third
                if ((applicationContext as MainApplication).isForeground) {
                    // A missing itinerary or lead name is only logged, and no dialog is shown.
                    if (notification.itinerary == null) {
                        LogUtils.logThrowable(Exception("Itinerary is null in notification: ${notification.content}"))
                    } else if (itinerary?.leadName == null) {
                        LogUtils.logThrowable(Exception("Lead name is null in notification: ${notification.content}"))
                    } else {
                        LogUtils.logInfoForClass(javaClass, "Activity is visible, sending event to show dialog.")
                        if (notification.type == NotificationType.AUTOOPENING) {
                            // For an auto-opening notification, empty content is replaced by the
                            // fallback text before the overlay event is posted with the
                            // inspiration reference code.
                            val inspirationContent = if (notification.content.isNotEmpty()) notification.content else "New information available"
                            EventBus.getDefault().post(OverlayNotificationDialogEvent(itinerary.mInspiration.referenceCode, notification.id, inspirationContent))
                        } else {
                            // Every other notification type becomes a single-notification dialog
                            // keyed by itinerary id.
                            EventBus.getDefault().post(SingleNotificationDialogEvent(itinerary.id, systemNotification))
                        }
                    }
                } else {
                    LogUtils.logInfoForClass(javaClass, "Showing system notification: ${notification.content}")

                    if (notification.type == NotificationType.AUTOOPENING) {
                        // In the background, an auto-opening notification is shown only when the
                        // inspiration reference code is present; otherwise nothing appears.
                        if (itinerary?.mInspiration?.referenceCode != null) {
                            systemNotificationHelper.showInspirationNotification(notification.id, notification.content,
                                    itinerary.mInspiration.referenceCode, Pair(itinerary, null), true)
                        }
                    } else {
                        // Non-auto-opening types are always handed to the system notification
                        // helper, even when the itinerary is null.
                        systemNotificationHelper.showItineraryNotification(itinerary, notification, systemNotification)
                    }
                }
            }, ErrorIgnoringConsumer))
        } else {
            val flightId = intent.getIntExtra("EXTRA_FLIGHT_24H_REMINDER_FLIGHT_ID", -1)
            if (flightId != -1) {
                // If the extra is absent, -1 is still passed on as the itinerary id.
                val itineraryId = intent.getLongExtra("EXTRA_FLIGHT_24H_REMINDER_ITINERARY_ID", -1)
                // The reminder value is passed unchanged to either the system alert or the dialog
                // event.
                disposables.add(notificationsHelper.createFlight24hReminder(flightId, itineraryId).subscribe(
                        {
                            // Reads the foreground flag from the shared MainApplication instance instead
                            // of casting applicationContext, as the branch above does.
                            if (!MainApplication.getInstance().isForeground) {
                                systemNotificationHelper.showFlightDataAlert(it)
                            } else
                                EventBus.getDefault().post(FlightsReminderDialogEvent(it))
                        },
                        NoOpErrorConsumer))
            } else {
                // Reached when neither id is present; the work ends after logging.
                LogUtils.logThrowable(Exception("No notificationId or flightId"))
            }
        }
    }

    /**
     * Both error consumers just swallow the error, so a failed lookup shows nothing and logs
     * nothing.
     */
    object ErrorIgnoringConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            // Errors are ignored.
        }
    }

    object NoOpErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            // Errors are ignored.
        }
    }

    override fun onCreate() {
        // Injection happens before super.onCreate, so the injected fields are ready when
        // onHandleWork runs.
        AndroidInjection.inject(this)
        super.onCreate()
    }
}
