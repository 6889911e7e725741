/*
 * Handles Firebase Cloud Messaging token changes and data pushes for the app. onMessageReceived
 * reads "type" and an optional "galsatiaId" from the payload and loads the matching itinerary. It
 * then runs the first branch whose type and preconditions match: flight alerts, chat messages,
 * update or notify notices, inspiration overlays, notes sync or do-not-disturb links. Most
 * branches store Notification and DbMessage rows, send an analytics event and start a refresh
 * through DownloadServiceStarter. They then post an EventBus dialog event while MainApplication
 * reports the app in the foreground, or show a system notification otherwise.
 */
package galsatia.pgs.com.galsatia.features.notifications.fcm

import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.galsatia.apps.redmountain.R
import dagger.android.AndroidInjection
import java.sql.SQLException
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime
import app.di.setters.MainApplication
import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase
import app.database.DatabaseManager
import app.network.connectivity.NetworkMonitor
import app.cache.itinerary.PreferencesStore
import galsatia.pgs.com.galsatia.components.services.ReferenceHistoryService
import galsatia.pgs.com.galsatia.components.services.UpdateSuccessConsumer
import galsatia.pgs.com.galsatia.components.services.refresh.ErrorLogConsumer
import app.inject.services.DownloadServiceStarter
import app.db.entity.DbMessage
import app.db.entity.Notification
import galsatia.pgs.com.galsatia.features.journals.service.SyncJournalService
import app.notification.di.NotificationHelper
import app.flight.notification.events.FlightNotificationData
import app.flight.notification.events.FlightUpdateNotificationDialogEvent
import app.flight.notification.events.MessageDialogEvent
import app.flight.notification.events.NotificationDialogEvent
import app.flight.notification.events.OverlayNotificationDialogEvent
import app.itinerary.sync.NotificationUpdater
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.MessageType
import galsatia.pgs.com.galsatia.model.NotificationType
import galsatia.pgs.com.galsatia.model.inspirations.Inspiration
import app.util.ForegroundTracker
import app.util.createFlightNotification
import app.ui.dialog.DialogHelper
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class MyFcmListenerService : FirebaseMessagingService() {

    companion object {

        @JvmField
        val itineraryUpdateFilter = IntentFilter("ACTION_ITINERARY_UPDATE")
    }

    /**
     * These lateinit fields are filled by AndroidInjection.inject in onCreate. Reading one before
     * that throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var referenceHistoryService: ReferenceHistoryService

    @Inject
    lateinit var systemNotificationHelper: NotificationHelper

    @Inject
    lateinit var itineraryService: NotificationUpdater

    @Inject
    lateinit var db: DatabaseManager

    @Inject
    lateinit var galsatiaDatabase: GalsatiaDatabase

    @Inject
    lateinit var firebaseManager: FirebaseManager

    @Inject
    lateinit var serviceStarter: DownloadServiceStarter

    /**
     * Read only in notifyInspirationUpdate, to find the last logged reference code.
     */
    @Inject
    lateinit var lastLoggedHolder: PreferencesStore

    override fun onNewToken(token: String) {
        // Every stored trip and inspiration is registered again under the new token.
        referenceHistoryService.getAllReferences().forEach {
            // Each reference gets its own fire-and-forget subscription. A failed registration goes
            // to ErrorLogConsumer and the loop still registers the remaining references.
            firebaseManager.registerTokenForReference(token, it.refCode)
                    .subscribe(UpdateSuccessConsumer, ErrorLogConsumer)
        }
    }

    /**
     * Called only from the OVERLAY branch. Nothing is shown while the app is in the background.
     */
    private fun showUpdateCheckIfForeground() {
        if (ForegroundTracker.getInstance().isForeground()) {
            // Push callbacks can arrive off the main thread, so the dialog work is posted to the
            // main looper.
            Handler(Looper.getMainLooper()).post(UpdateCheckRunnable)
        }
    }

    /**
     * A single shared Runnable is posted each time. It reads the current activity when it runs,
     * not when it is posted, so the dialog attaches to whichever activity is in front at that
     * moment.
     */
    object UpdateCheckRunnable : Runnable {
        override fun run() {
            val lastActivity = ForegroundTracker.getInstance().currentActivity
            DialogHelper.getOrCreate().showRefreshDialog(lastActivity.getString(R.string.update_checking), lastActivity, true)
        }
    }

    //Ref numbers of both itineraries and inspirations
    private fun refreshReferenceNumbers(refNumbers: List<String>) {
        refNumbers.forEach {
            // The stored history entry decides which extra key the refresh gets. Inspirations use
            // INSPIRATION_REF_NUMBER_KEY and all others use ITINERARY_REF_NUMBER_KEY, and both
            // refreshes are forced. For example, ["R1", "X"] where X has no history starts one
            // refresh for R1 and logs a warning for X.
            val reference = referenceHistoryService.getReferenceHistoryByRefNumber(it)
            if (reference != null) {
                if (reference.isInspiration) {
                    serviceStarter.startItineraryRefresh("INSPIRATION_REF_NUMBER_KEY" to it, forceRefresh = true)
                } else {
                    serviceStarter.startItineraryRefresh("ITINERARY_REF_NUMBER_KEY" to it, forceRefresh = true)
                }
            } else {
                LogUtils.logWarningForClass(MyFcmListenerService::class.java, "Ref number $it not found")
            }
        }
    }

    override fun onCreate() {
        // Injection runs before super.onCreate so the @Inject fields are set before any callback
        // that uses them.
        AndroidInjection.inject(this)
        super.onCreate()
    }

    /**
     * Branches are tested in order and only the first match runs. A type whose preconditions fail
     * falls through to the final else and is logged as unhandled. For example, FLIGHT-ALERTS
     * without a usable galsatiaId leaves itinerary null and is reported as "Push not handled".
     */
    override fun onMessageReceived(message: RemoteMessage) {
        LogUtils.logInfoForClass(MyFcmListenerService::class.java, "Received push notification.")

        val data = message.data
        val type = data["type"]
        // galsatiaId is parsed for every type, so a non-numeric value aborts even an OVERLAY or
        // NOTE push before its type is checked.
        val galsatiaIdString = data["galsatiaId"]

        var galsatiaId: Long? = null

        if (!galsatiaIdString.isNullOrEmpty()) {
            try {
                // An empty or missing galsatiaId is not an error and leaves galsatiaId null; only a
                // non-numeric value aborts the whole push.
                galsatiaId = java.lang.Long.parseLong(galsatiaIdString)
            } catch (e: NumberFormatException) {
                LogUtils.logThrowable(Exception("Galsatia id was not a number"))
                return
            }

        }

        // If we have a galsatia id convert it to an itinerary
        var itinerary: Itinerary? = null
        // A database error aborts the push. A lookup that yields null only skips the branches that
        // need an itinerary.
        if (galsatiaId != null) {
            try {

                // Fetch the itinerary by id
                itinerary = db.itineraryDao.queryForId(galsatiaId)
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
                return
            }

        }

        // The flight refresh starts before handleFlightNotification runs. A push with no text or
        // no valid flightId still triggers the refresh, but no notification is stored.
        if (type == "FLIGHT-ALERTS" && itinerary != null) {
            LogUtils.logInfoForClass(MyFcmListenerService::class.java, "Received flights update request.")

            // Send analytics event for automatic flights refresh
            firebaseManager.sendAnalyticsEvent(R.string.ga_event_category_refresh,
                    R.string.ga_event_action_refresh_flights_automatic, itinerary.refNumberPrefix)

            // Start update process
            serviceStarter.startFlightsRefresh(itinerary.id, true)

            handleFlightNotification(data, itinerary)

        } else if (type == "MESSAGING" && data["uuid"] != null) {
            LogUtils.logInfoForClass(MyFcmListenerService::class.java, "Received message.")
            // A missing text is stored and shown as an empty string.
            val text = data["notificationText"] ?: ""

            var id: Long? = null
            var itineraryId: Long? = null
            try {

                // Fetch the itinerary by uuid
                val selectedItinerary = db.itineraryDao.findByLoginId(data["uuid"]!!)
                itineraryId = selectedItinerary?.id
                if (itineraryId != null) {
                    id = galsatiaDatabase.messageDao.insertMessage(
                            DbMessage(0, data["entryId"], itineraryId, null, text, MessageType.RECEIVED, data["gwSentAt"]?.toLongOrNull()?.times(1000)
                                    ?: DateTime.now().millis, false)
                    )
                }

            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
            }

            // If no itinerary matched the uuid or the insert failed, nothing is shown to the user.
            if (itineraryId != null && id != null) {
                if ((application as MainApplication).isForeground) {
                    EventBus.getDefault().post(MessageDialogEvent(id, itineraryId, text))
                } else {
                    systemNotificationHelper.showMessageNotification(itineraryId, text)
                }
            }
        } else if ((type == "UPDATE" || type == "NOTIFY") && itinerary != null) {
            // Both UPDATE and NOTIFY need an itinerary found by galsatiaId. They differ only in
            // the notification type, the analytics action and whether a refresh is started.
            LogUtils.logInfoForClass(MyFcmListenerService::class.java, "Received $type type push with id: ${itinerary.id}.")

            // Send analytics event for automatic itinerary refresh
            if (type == "UPDATE") {
                firebaseManager.sendAnalyticsEvent(R.string.ga_event_category_refresh,
                        R.string.ga_event_action_refresh_itinerary_automatic, data["referenceNumber"])
            }

            //Process the notification data
            val notificationText = data["notificationText"]
            if (!notificationText.isNullOrEmpty()) {
                // NOTIFY maps to NotificationType.NOTIFY and UPDATE maps to FORCE_UPDATE.
                val notificationType = if (type == "NOTIFY") NotificationType.NOTIFY else NotificationType.FORCE_UPDATE
                var notificationId: Long? = null
                try {
                    // The notification row is inserted first so its id can be stored on the
                    // history message. If that insert throws, notificationId stays null: no
                    // message is stored and no dialog is shown, but analytics is still sent.
                    notificationId = insertNotification(notificationType, notificationText, itinerary.id)
                    galsatiaDatabase.messageDao.insertMessage(
                            DbMessage(0, null, itinerary.id, notificationId, notificationText, MessageType.NOTIFICATION, data["gwSentAt"]?.toLongOrNull()?.times(1000)
                                    ?: DateTime.now().millis, false)
                    )
                } catch (e: SQLException) {
                    LogUtils.logThrowable(e)
                }

                // The label joins the ref prefix with the quoted text. Prefix AB and text Hi give:
                // AB, "Hi".
                firebaseManager.sendAnalyticsEvent(R.string.ga_event_category_notifications,
                        if (notificationType == NotificationType.NOTIFY) R.string.ga_event_action_notifications_notify else R.string.ga_event_action_notifications_force_update,
                        "${itinerary.refNumberPrefix}, \"$notificationText\"")

                if (notificationId != null) {
                    val finalNotificationId = notificationId
                    if ((application as MainApplication).isForeground) {
                        EventBus.getDefault().post(NotificationDialogEvent(notificationText, finalNotificationId, itinerary.id))
                    } else {
                        systemNotificationHelper.showOtherNotification(itinerary.id, notificationText)
                    }
                }
            }

            // Update itinerary only if type is UPDATE
            if (type == "UPDATE") {
                // Start update process
                if (!itinerary.hasCurrentNestingConfiguration()) {
                    // Full download
                    serviceStarter.startItineraryRefresh("ITINERARY_REF_NUMBER_KEY" to itinerary.refNumber, forceRefresh = true)
                } else {
                    // Partial refresh
                    serviceStarter.startItineraryRefreshByRef(itinerary.refNumber, true, true, true)
                }
            }
            //check if push has inspirationId
        } else if ("OVERLAY" == type) {
            // OVERLAY does not use the itinerary from galsatiaId. It works only from overlayId.
            val overlayIdString = data["overlayId"]

            if (overlayIdString.isNullOrEmpty()) {
                LogUtils.logThrowable(Exception("No overlay id passed"))
                return
            } else {
                var overlayId: Long? = null

                try {
                    // A non-numeric overlayId aborts the push after logging.
                    overlayId = java.lang.Long.parseLong(overlayIdString)
                } catch (e: NumberFormatException) {
                    LogUtils.logThrowable(Exception("Overlay id was not a number"))
                    return
                }

                LogUtils.logInfoForClass(MyFcmListenerService::class.java, "Received inspiration update request with id: $overlayId.")

                //Show update dialog
                showUpdateCheckIfForeground()

                // This lookup is not wrapped in a try block, unlike the itinerary lookups above.
                val inspiration = db.inspirationDao.queryForId(overlayId)

                //Put a calling itineraries' ref numbers into a list to refresh them later
                val itineraryRefNumbers = mutableListOf<String>()

                if (inspiration != null) {
                    // One sentAt value is used for the overlay notification and for every history
                    // message, so they all share the same timestamp.
                    val sentAt = data["gwSentAt"]?.toLongOrNull()?.times(1000)
                            ?: DateTime.now().millis
                    val notificationText = data["notificationText"] ?: ""
                    // A single notification row is created and its id is shared by all itinerary
                    // messages below.
                    val notificationId = insertOverlayNotification(inspiration.id, notificationText, sentAt)

                    //Find itineraries by inspiration
                    db.itineraryDao.getIdNamePairsByInspiration(inspiration.id).forEach {
                        //Save a history message for each itinerary using this inspiration
                        saveInspirationMessage(it.first, notificationId, notificationText, sentAt)
                        // first is the itinerary id used for the message, and second is its ref
                        // number, queued for refresh.
                        itineraryRefNumbers.add(it.second)
                    }

                    notifyInspirationUpdate(inspiration.referenceCode, notificationId, notificationText)
                    // The inspiration's own code is added last, after its itineraries. With
                    // itineraries R1 and R2 the list becomes [R1, R2, the inspiration code], and
                    // refreshes start in that order.
                    itineraryRefNumbers.add(inspiration.referenceCode)

                    refreshReferenceNumbers(itineraryRefNumbers)

                    // Send analytics event for automatic inspiration refresh
                    firebaseManager.sendAnalyticsEvent(R.string.ga_event_category_refresh,
                            R.string.ga_event_action_refresh_inspiration_automatic, inspiration.referenceCode)
                }
            }
            //check if push has ref. number to update notes
        } else if ("NOTE" == type && data["referenceNumber"] != null) {
            // The push is dropped unless the connection check passes. Nothing here queues it for
            // later.
            LogUtils.logInfoForClass(MyFcmListenerService::class.java, "Received notes update request.")

            // Start update process only if there's connectivity without using cellular data
            val networkMonitor = NetworkMonitor
            if (networkMonitor.isConnected() && !networkMonitor.hasOnlyMobileConnection()) {
                serviceStarter.startItineraryServiceByRef(SyncJournalService::class.java, data["referenceNumber"]!!, true)
                // Send analytics event for automatic journal refresh
                firebaseManager.sendAnalyticsEvent(R.string.ga_event_category_refresh,
                        R.string.ga_event_action_refresh_journals_automatic, data["referenceNumber"])
            }
        } else if ("DO-NOT-DISTURB" == type) {
            // Only a positive value adds a link. A missing itinerary is passed to addLink as -1.
            val validUntilString = data["validUntil"]
            if (validUntilString != null) {
                val validUntil = validUntilString.toLong()
                if (validUntil > 0) {
                    val itineraryId = itinerary?.id ?: -1L
                    galsatiaDatabase.itineraryLinkDao.addLink(itineraryId, validUntil)
                    // Send analytics event for DND update
                    firebaseManager.sendAnalyticsEvent(R.string.ga_event_category_refresh,
                            R.string.ga_event_action_donotdisturb_update, data["referenceNumber"])
                }
            }
        } else {
            // The whole data map is included in the logged exception.
            LogUtils.logThrowable(Exception("Push not handled: $data"))
        }
    }

    /**
     * Builds the row with createFlightNotification and returns the id from insertNotification,
     * which the caller stores on the history message.
     */
    private fun insertFlightEvent(message: String, itineraryId: Long, flightId: Int): Long {
        val notification = createFlightNotification(message, itineraryId, flightId)
        return galsatiaDatabase.notificationDao.insertNotification(notification)
    }

    private fun insertNotification(type: NotificationType, message: String, itineraryId: Long): Long {
        val timeMillis = System.currentTimeMillis()
        // The timestamp uses the device clock at insert time, not gwSentAt as the overlay
        // notification does.
        val notification = Notification(content = message, type = type,
                createdAt = timeMillis, isRead = false, itinerary = itineraryId)

        return galsatiaDatabase.notificationDao.insertNotification(notification)
    }

    /**
     * No catch here, so an exception reaches the OVERLAY branch in onMessageReceived.
     */
    private fun saveInspirationMessage(itineraryId: Long, notificationId: Long, message: String, sentAt: Long) {
        galsatiaDatabase.messageDao.insertMessage(
                DbMessage(0, null, itineraryId, notificationId, message, MessageType.NOTIFICATION, sentAt, false)
        )
    }

    private fun insertOverlayNotification(inspirationId: Long, message: String, sentAt: Long): Long {
        // Overlay notifications are tied to the inspiration by inspiration and get no
        // itineraryId.
        val notification = Notification(content = message, type = NotificationType.OVERLAY,
                createdAt = sentAt, inspiration = inspirationId)

        return galsatiaDatabase.notificationDao.insertNotification(notification)
    }

    /**
     * Returns silently when there is no text, but logs and returns when flightId is missing or not
     * an integer. "12" parses to 12, while "12a" is logged and stops the method. The steps run in
     * order: store the notification, store the linked history message, send analytics, then show
     * the dialog or system notification.
     */
    private fun handleFlightNotification(data: Map<String, String>, itinerary: Itinerary) {
        val notificationText = data["notificationText"]
        var notificationId: Long? = null

        if (notificationText.isNullOrEmpty()) {
            return
        }

        var flightId: Int? = null
        val flightIdString = data["flightId"]
        if (flightIdString.isNullOrEmpty()) {
            LogUtils.logThrowable(Exception("No flight id passed"))
            return
        } else {
            try {
                flightId = Integer.parseInt(flightIdString)
            } catch (e: NumberFormatException) {
                LogUtils.logThrowable(Exception("Flight id was not a number"))
                return
            }

        }

        // An SQL error leaves notificationId null. Analytics is still sent, but nothing is shown.
        try {
            notificationId = insertFlightEvent(notificationText, itinerary.id, flightId)
            galsatiaDatabase.messageDao.insertMessage(
                    DbMessage(0, null, itinerary.id, notificationId, notificationText, MessageType.NOTIFICATION, data["gwSentAt"]?.toLongOrNull()?.times(1000)
                            ?: DateTime.now().millis, false)
            )
        } catch (e: SQLException) {
            LogUtils.logThrowable(e)
        }

        firebaseManager.sendAnalyticsEvent(R.string.ga_event_category_notifications,
                R.string.ga_event_action_notifications_flights, "${itinerary.refNumberPrefix}, \"$notificationText\"")

        if (notificationId != null) {
            // One FlightNotificationData object feeds both the foreground dialog event and the
            // system notification.
            val data1 = FlightNotificationData(notificationText, notificationId, flightId, itinerary.id)
            if ((application as MainApplication).isForeground) {
                EventBus.getDefault().post(FlightUpdateNotificationDialogEvent(data1))
            } else {
                systemNotificationHelper.showFlightDataNotification(data1)
            }
        }
    }

    private fun notifyInspirationUpdate(refNumber: String, notificationId: Long, notificationText: String) {
        // Unlike the other analytics labels, the text here is not quoted.
        firebaseManager.sendAnalyticsEvent(R.string.ga_event_category_notifications,
                R.string.ga_event_action_notifications_inspiration, "$refNumber, $notificationText")

        var itinerary: Itinerary? = null
        var inspiration: Inspiration? = null
        // The last logged reference code is tried first as an itinerary. Only if none is found is
        // it tried as an inspiration, so at most one member of the pair is non-null.
        val itineraryRefCode = lastLoggedHolder.getLastLoggedRefCode()

        if (itineraryRefCode != null) {
            //Try to find an itinerary with this code
            itinerary = db.itineraryDao.findByRefNumber(itineraryRefCode)
            //If no itinerary is found, try to get an inspiration
            if (itinerary == null) {
                inspiration = db.inspirationDao.getInspirationByReference(itineraryRefCode)
            }
        }

        // The foreground dialog uses only the ref number, id and text. The itinerary and
        // inspiration pair found above is passed only to the system notification.
        if ((application as MainApplication).isForeground) {
            EventBus.getDefault().post(OverlayNotificationDialogEvent(refNumber, notificationId, notificationText))
        } else {
            systemNotificationHelper.showInspirationNotification(notificationId, notificationText, refNumber, Pair(itinerary, inspiration), false)
        }
    }
}
