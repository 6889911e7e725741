/*
 * Turns stored itinerary notifications into scheduled Android triggers, and later turns a fired
 * trigger into a displayed, recorded notification. TIME and AUTOOPENING rows become exact wake-up
 * alarms. GPS rows become 20 km enter geofences. Flight reminders become alarms set 24 hours
 * before departure. All of these deliver a broadcast to NotificationBroadcastReceiver.
 * Cancellation only works if it rebuilds the same intent and request code used at scheduling, so
 * each cancel method mirrors its register method. When a trigger fires, showNotification loads the
 * row, fills placeholders, sends analytics and hands off to recordSentNotification, which marks
 * the row sent, stores a message and removes the geofence.
 */
package app.notification.di

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import app.database.DatabaseManager
import app.db.entity.DbMessage
import app.db.entity.Notification
import app.db.entity.getTimestampToShowTimeNotification
import app.flight.notification.events.FlightNotificationData
import app.flights.format.FlightTextFormatter
import app.itinerary.sync.NotificationUpdater
import app.permissions.PermissionUtils
import app.util.createFlightNotification
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.galsatia.apps.redmountain.R
import io.reactivex.Single
import java.sql.SQLException
import java.util.Locale
import java.util.concurrent.Callable
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDateTime
import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase
import galsatia.pgs.com.galsatia.features.flights.model.database.Flight
import galsatia.pgs.com.galsatia.features.notifications.broadcasts.NotificationBroadcastReceiver
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager
import galsatia.pgs.com.galsatia.features.notifications.model.NotificationVM
import galsatia.pgs.com.galsatia.model.Client
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.MessageType
import galsatia.pgs.com.galsatia.model.NotificationType
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

/**
 * daoProvider supplies the itinerary, flight, daily and location DAOs. galsatiaDatabase supplies
 * the notification, user-data and message DAOs. Both are read on the calling thread except inside
 * the Single callables below.
 */
class NotificationScheduler(
    private val context: Context,
    private val daoProvider: DatabaseManager,
    private val galsatiaDatabase: GalsatiaDatabase,
    private val alarm: AlarmManager,
    private val firebaseManager: FirebaseManager
) {

    /**
     * Without location permission this logs a warning and registers nothing. Otherwise it requests
     * a geofence for every GPS notification in the database, across all itineraries.
     */
    fun registerGpsNotifications() {
        if (!PermissionUtils.hasLocationPermission(context)) {
            LogUtils.logWarningForClass(
                NotificationScheduler::class.java,
                "Location permissions not granted"
            )
            return
        }

        val notifications = galsatiaDatabase.notificationDao.getAllByType(NotificationType.GPS)
        for (notification in notifications) {
            scheduleGpsNotification(notification)
        }
    }

    /**
     * This is the per-itinerary form of registerGpsNotifications with the same permission guard.
     * It is the path used by rescheduleItinerary.
     */
    fun registerGpsNotificationsForItinerary(itineraryId: Long) {
        if (!PermissionUtils.hasLocationPermission(context)) {
            LogUtils.logWarningForClass(
                NotificationScheduler::class.java,
                "Location permissions not granted"
            )
            return
        }

        val notifications = galsatiaDatabase.notificationDao
            .findAllByType(itineraryId, NotificationType.GPS)

        for (notification in notifications) {
            scheduleGpsNotification(notification)
        }
    }

    /**
     * Time alarms are registered before geofences. Nothing is cancelled first;
     * updateItineraryNotifications pairs this with cancelNotifications for a clean replace.
     */
    fun rescheduleItinerary(
        itinerary: Itinerary,
        reschedleTime: Boolean = true,
        reschedleGps: Boolean = true
    ) {
        if (reschedleTime) {
            registerTimeNotifications(itinerary)
        }
        if (reschedleGps) {
            registerGpsNotificationsForItinerary(itinerary.id)
        }
    }

    /**
     * userData is read once and shared by every trigger-time computation in the loop.
     */
    fun registerTimeNotifications(itinerary: Itinerary) {
        val userData = galsatiaDatabase.userDataDao.getUserData(itinerary.id)

        val notificationDao = galsatiaDatabase.notificationDao
        val timeNotifications = notificationDao.findAllByType(itinerary.id, NotificationType.TIME)
        val autoNotifications = notificationDao.findAllByType(
            itinerary.id,
            NotificationType.AUTOOPENING
        )

        // TIME and AUTOOPENING rows are handled alike, so both lists are merged into one pass.
        val notifications = timeNotifications + autoNotifications
        for (notification in notifications) {
            LogUtils.logInfoForClass(NotificationScheduler::class.java, "Registering id:" + notification.id + " time notification.")
            when (notification.type) {
                NotificationType.TIME, NotificationType.AUTOOPENING -> {

                    // A null timestamp means the row gets no alarm and nothing is logged for it.
                    val timestamp = notification.getTimestampToShowTimeNotification(itinerary, userData)

                    if (timestamp != null) {
                        val miliTimestamp = timestamp.toLong()
                        // LocalDateTime.now().toDate() converts local wall time back through the
                        // default zone, giving the current epoch millis. A trigger even one
                        // millisecond in the past is skipped rather than fired at once.
                        if (miliTimestamp < LocalDateTime.now().toDate().time) {
                            LogUtils.logInfo("notification was past: $notification ")
                            continue
                        }
                        val time = DateTime(miliTimestamp).toString()
                        LogUtils.logInfoForClass(
                            NotificationScheduler::class.java, "Setting alarm " +
                                "notificationId " +
                                "#${notification.id} on $time, $miliTimestamp"
                        )

                        val intent = NotificationBroadcastReceiver.createNotificationIntent(
                            context,
                            notification.id
                        )
                        // The request code is the notification id, and the intent comes from
                        // createNotificationVM's sibling createNotificationIntent.
                        // cancelTimeNotifications and scheduleGpsNotification build the identical
                        // pair, so an alarm set here can be cancelled there. AlarmManager replaces
                        // any earlier alarm holding an equal PendingIntent, so re-registering does
                        // not duplicate.
                        val pendingIntent = PendingIntent.getBroadcast(
                            context,
                            notification.id.toInt(),
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT
                        )

                        // setExactAndAllowWhileIdle with RTC_WAKEUP fires at the wall-clock time
                        // even in Doze and wakes the device.
                        alarm.setExactAndAllowWhileIdle(
                            AlarmManager.RTC_WAKEUP,
                            miliTimestamp,
                            pendingIntent
                        )
                    }
                }
                else -> LogUtils.logThrowable(Exception("notification should be of TIME " + "type"))
            }
        }
    }

    /**
     * Used as the completion listener of removeGeofences, so the new geofence is added only after
     * the old registration on the same PendingIntent has been cleared. onComplete runs on both
     * success and failure, so the add happens either way.
     */
    class GeofenceAddListener(
        private val geofencingClient: GeofencingClient,
        private val pendingIntent: PendingIntent,
        private val request: GeofencingRequest
    ) : OnCompleteListener<Void> {

        override fun onComplete(task: Task<Void>) {
            geofencingClient.addGeofences(request, pendingIntent)
        }
    }

    /**
     * Runs after a notification has been shown. It returns the itinerary (null when the row has
     * none), the notification and the VM so the caller can build the UI from one value.
     */
    private fun recordSentNotification(
        notification: Notification,
        vm: NotificationVM
    ): Triple<Itinerary?, Notification, NotificationVM> {
        val itinerary = if (notification.itinerary != null) {
            val itineraryId = notification.itinerary ?: 0L
            daoProvider.itineraryDao.queryForId(itineraryId)
        } else {
            null
        }

        // An SQLException from the sent flag or the message insert is only logged, and the Triple
        // is still returned.
        try {
            galsatiaDatabase.notificationDao.setNotificationSent(
                notification.id.toInt(),
                System.currentTimeMillis()
            )
            // The message copies notification.content, which createNotificationVM has already
            // filled in for GPS and TIME rows.
            galsatiaDatabase.messageDao.insertMessage(
                DbMessage(
                    itineraryId = notification.itinerary!!,
                    notificationId = notification.id,
                    text = notification.content,
                    type = MessageType.NOTIFICATION,
                    timestamp = DateTime.now().millis
                )
            )

            if (notification.type == NotificationType.GPS) {
                // This removes by request id, which scheduleGpsNotification sets to the
                // notification id string. A GPS notification therefore fires once and its geofence
                // is not left active.
                LocationServices.getGeofencingClient(context).removeGeofences(listOf(notification.id.toString()))
                    .addOnCompleteListener(object : OnCompleteListener<Void> {
                        override fun onComplete(task: Task<Void>) {
                            LogUtils.logInfoForClass(
                                this@NotificationScheduler.javaClass,
                                "Canceled gps notifications " +
                                    "${notification.id}"
                            )
                        }
                    })
            }
        } catch (ex: SQLException) {
            LogUtils.logThrowable(ex)
        }
        return Triple(itinerary, notification, vm)
    }


    /**
     * The intent and the request code flight.id + 10000 match scheduleFlightReminder, so this
     * PendingIntent cancels the reminder alarm. For flight id 42 the code is 10042.
     */
    fun cancelFlightNotification(flight: Flight, itineraryId: Long) {
        val intent = NotificationBroadcastReceiver
            .createFlightReminderIntent(context, flight.id, itineraryId)
        val pendingIntent = PendingIntent.getBroadcast(
            context, flight.id + 10000,
            intent, PendingIntent.FLAG_UPDATE_CURRENT
        )
        LogUtils.logInfoForClass(
            NotificationScheduler::class.java,
            "Canceled flight notification for: $flight"
        )
        alarm.cancel(pendingIntent)
    }

    /**
     * If no flight row exists, only a warning is logged and no alarm is touched.
     */
    fun cancelFlightNotificationById(flightId: Int, itineraryId: Long) {
        val flight = daoProvider.flightDao.queryForId(flightId)
        if (flight != null) {
            cancelFlightNotification(flight, itineraryId)
        } else {
            LogUtils.logWarningForClass(
                NotificationScheduler::class.java,
                "Couldn't find flight for id: $flightId"
            )
        }
    }

    /**
     * An SQLException from loading the itinerary's flights propagates to the caller. Each loaded
     * flight has its reminder alarm cancelled.
     */
    @Throws(SQLException::class)
    fun cancelFlightNotifications(itineraryId: Long) {
        val flights = daoProvider.flightDao.getFlightsByItinerary(itineraryId)
        for (flight in flights) {
            cancelFlightNotification(flight, itineraryId)
        }
    }

    /**
     * The collected ids are the geofence request ids, so one removeGeofences call drops every GPS
     * geofence of the itinerary. Removal is asynchronous, and the log runs when the task
     * completes, whether or not it succeeded.
     */
    fun cancelGpsNotifications(itineraryId: Long) {
        val notificationDao =
            galsatiaDatabase.notificationDao
        val notifications = notificationDao.getNotifications(itineraryId, NotificationType.GPS)
        val ids = ArrayList<String>()
        for (notification in notifications) {
            ids.add(notification.id.toString())
        }

        LocationServices.getGeofencingClient(context).removeGeofences(ids).addOnCompleteListener(object : OnCompleteListener<Void> {
            override fun onComplete(task: Task<Void>) {
                LogUtils.logInfoForClass(
                    this@NotificationScheduler.javaClass, "Canceled gps notifications " +
                        ids.toString()
                )
            }

        })
    }

    /**
     * The GPS flag also cancels the itinerary-wide alarm. Both flags default to true, so a bare
     * call clears alarms and geofences.
     */
    fun cancelNotifications(
        itineraryId: Long,
        cancelTime: Boolean = true,
        cancelGps: Boolean = true
    ) {
        if (cancelGps) {
            cancelItineraryAlarm(itineraryId)
            cancelGpsNotifications(itineraryId)
        }
        if (cancelTime) {
            cancelTimeNotifications(itineraryId)
        }
    }

    /**
     * The bare receiver intent with the itinerary id as request code only matches an alarm
     * scheduled with an equal intent and the same code. With no match, FLAG_UPDATE_CURRENT just
     * creates an unscheduled PendingIntent and cancel has no effect.
     */
    fun cancelItineraryAlarm(itineraryId: Long) {
        val intent = Intent(context, NotificationBroadcastReceiver::class.java)
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            itineraryId.toInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT
        )

        alarm.cancel(pendingIntent)
    }

    /**
     * This mirrors registerTimeNotifications: the same two types, the same intent and the same
     * request code. Every alarm set there is matched here, including ones that were skipped as
     * past.
     */
    fun cancelTimeNotifications(itineraryId: Long) {
        val timeNotifications = galsatiaDatabase.notificationDao
            .findAllByType(itineraryId, NotificationType.TIME)
        val autoNotifications = galsatiaDatabase.notificationDao
            .findAllByType(itineraryId, NotificationType.AUTOOPENING)
        val notifications = timeNotifications + autoNotifications
        for (notification in notifications) {
            val intent = NotificationBroadcastReceiver.createNotificationIntent(
                context,
                notification.id
            )
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                notification.id.toInt(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            alarm.cancel(pendingIntent)

            LogUtils.logInfoForClass(
                NotificationScheduler::class.java,
                "Canceled #${notification.id}"
            )
        }
    }

    /**
     * This returns the row id assigned by insertNotification. createFlight24hReminder uses it to
     * link the message to the notification.
     */
    fun insertNotification(text: String, itineraryId: Long, flightId: Int): Long {
        val notification = createFlightNotification(text, itineraryId, flightId)
        val notificationDao = galsatiaDatabase.notificationDao
        return notificationDao.insertNotification(notification)
    }

    /**
     * A URL that fails to parse is logged, and the VM gets a null uri.
     */
    fun createNotificationVM(
        notification: Notification,
        itinerary: Itinerary
    ): NotificationVM {
        var uri: Uri? = null
        if (!TextUtils.isEmpty(notification.url)) {
            try {
                uri = Uri.parse(notification.url)
            } catch (ex: Exception) {
                LogUtils.logThrowable(ex)
            }
        }

        // Placeholders are filled only for GPS and TIME rows, so AUTOOPENING content keeps its
        // tags. Filling mutates notification.content in place, so the VM and the later message
        // both see the filled text.
        if (notification.type == NotificationType.GPS ||
            notification.type == NotificationType.TIME
        ) {
            fillNotificationPlaceholders(notification, itinerary)
        }
        return NotificationVM(
            notification.id,
            notification.content, uri,
            notification.type
        )
    }

    /**
     * Nothing runs until the Single is subscribed. A missing flight makes the Single emit an error
     * before any row is written.
     */
    fun createFlight24hReminder(flightId: Int, itineraryId: Long): Single<FlightNotificationData> {
        return Single.fromCallable(Callable {
            val flight = daoProvider.flightDao.queryForId(flightId) ?: throw Exception("Flight was " +
                "null")

            val departureTimestamp = flight.departureScheduledTimestamp
            // The departure instant is placed in the airport's fixed offset, so the formatted date
            // is the local date at the departure airport. For an offset of -5 the zone is
            // UTC-05:00.
            val departureTimeOffset = DateTimeZone.forOffsetHours(flight.departureAirportTimeOffset.toInt())
            val departureTime = DateTime(departureTimestamp, departureTimeOffset)
            val flightTime = FlightTextFormatter.formatDeparture(context, flight)

            // The suffix is appended after a space only when it is non-null and non-empty. For
            // time "10:30" and suffix "AM" this gives "10:30 AM"; a null or "" suffix gives
            // "10:30".
            val formattedTimeSuffix = if (flightTime.suffix?.isEmpty() == false) {
                "${flightTime.time} ${flightTime.suffix}"
            } else {
                flightTime.time
            }

            // The format arguments are positional: flight code, departure city, arrival city,
            // time, then date. For airlineCode "BA" and flightNumber 117, the flight code is
            // "BA-117".
            val reminderMessage = context.getString(R.string.flight_24h_reminder_text).format(
                Locale.getDefault(),
                "${flight.airlineCode}-${flight.flightNumber}",
                flight.departureCityName,
                flight.arrivalCityName,
                formattedTimeSuffix,
                FlightTextFormatter.formatDate(departureTime)
            )

            // The notification row is inserted first so that its id can be stored on the message
            // and in the returned data.
            val notificationId = insertNotification(reminderMessage, itineraryId, flightId)
            galsatiaDatabase.messageDao.insertMessage(
                DbMessage(
                    itineraryId = itineraryId,
                    notificationId = notificationId,
                    text = reminderMessage,
                    type = MessageType.NOTIFICATION,
                    timestamp = DateTime.now().millis
                )
            )

            firebaseManager.sendAnalyticsEvent(
                R.string.ga_event_category_notifications,
                R.string.ga_event_action_notifications_flights_24h_reminder, reminderMessage
            )

            FlightNotificationData(
                reminderMessage,
                notificationId,
                flightId,
                itineraryId
            )
        })
    }

    /**
     * This is deferred like createFlight24hReminder. A missing row makes the Single emit an error,
     * and the itinerary id must be non-null.
     */
    fun showNotification(notificationId: Long): Single<Triple<Itinerary?, Notification, NotificationVM>> {
        return Single.fromCallable(Callable {
            val notification = galsatiaDatabase.notificationDao.findById(notificationId) ?: throw Exception(
                "Couldn't find " +
                    "notification"
            )
            LogUtils.logInfoForClass(
                javaClass,
                "Display notification: $notification"
            )

            val itinerary = daoProvider.itineraryDao.queryForId(
                notification.itinerary!!
            )
            val vm = createNotificationVM(notification, itinerary)
            // The location-of-day value comes from the daily entry that matches the itinerary
            // date. Any failure leaves tagValue empty, so the tag is still removed from the
            // content.
            if (notification.content.contains("LOCATION_OF_DAY")) {
                var tagValue = ""
                try {
                    val daily = daoProvider.dailyDao.findByItineraryDate(itinerary)
                    val location = daily?.location
                    if (location != null) {
                        // refresh reloads the location's fields from the database before its name
                        // is read.
                        daoProvider.locationDao.refresh(location)
                        tagValue = location.name
                    }
                } catch (ex: SQLException) {
                    LogUtils.logErrorForClass(
                        javaClass,
                        "Notification has a " +
                            "LOCATION_OF_DAY tag but daily doesn't have a location of day."
                    )

                    LogUtils.logThrowable(ex)
                }
                vm.content = vm.content.replace("[LOCATION_OF_DAY]", tagValue)
            }

            // Only GPS, TIME and AUTOOPENING map to an analytics action. Any other type makes the
            // Single fail, and the notification is not recorded as sent.
            val analyticsEvent: Int? = when (vm.type) {
                NotificationType.GPS -> {
                    R.string.ga_event_action_notifications_gps
                }
                NotificationType.TIME -> {
                    R.string.ga_event_action_notifications_time
                }
                NotificationType.AUTOOPENING -> {
                    R.string.ga_event_action_notifications_auto_opening
                }
                else -> null
            }

            if (analyticsEvent != null) {
                firebaseManager.sendAnalyticsEvent(
                    R.string.ga_event_category_notifications,
                    analyticsEvent,
                    itinerary.refNumberPrefix + ", \"${vm.content}\""
                )
                // Analytics is sent before the sent flag is set, so an SQLException there still
                // leaves the event logged.
                return@Callable recordSentNotification(notification, vm)
            }
            throw Exception("Incorrect notification type")
        })
    }

    /**
     * This rewrites notification.content in place and saves nothing.
     */
    fun fillNotificationPlaceholders(notification: Notification, itinerary: Itinerary) {
        val salutation = itinerary.clientName
        val clients = itinerary.clients
        // [USERNAME] prefers the friendly name of the client whose fullname equals clientName,
        // then clientName itself, then leadName. For clientName "Ana Ruiz" with a matching client
        // whose friendlyName is "Ana", the result is "Ana". If no client matches, or there are no
        // clients, leadName is used.
        if (clients != null && clients.size > 0) {
            if (salutation != null) {
                var selectedClient: Client? = null
                for (client in clients) {
                    if (client.fullname == salutation) {
                        selectedClient = client
                        break
                    }
                }

                if (selectedClient != null) {
                    val friendlyName = selectedClient.friendlyName
                    if (friendlyName != null) {
                        notification.content =
                            notification.content.replace("[USERNAME]", friendlyName)
                    } else {
                        notification.content =
                            notification.content.replace("[USERNAME]", salutation)
                    }
                } else {
                    notification.content =
                        notification.content.replace("[USERNAME]", itinerary.leadName)
                }
            } else {
                notification.content =
                    notification.content.replace("[USERNAME]", itinerary.leadName)
            }
        } else {
            notification.content =
                notification.content.replace("[USERNAME]", itinerary.leadName)
        }

        // For GPS rows the tag becomes the location name, which must be non-null. The
        // unconditional replace after it strips any remaining [LOCATION], so TIME rows lose the
        // tag entirely.
        if (notification.type == NotificationType.GPS) {
            notification.content =
                notification.content.replace("[LOCATION]", notification.locationName!!)
        }
        notification.content = notification.content.replace("[LOCATION]", "")

        // FIELD1 to FIELD4 map to destination, holidayType, leadName and leadSurname. An empty or
        // null value removes the tag instead of leaving it visible.
        if (!TextUtils.isEmpty(itinerary.destination)) {
            notification.content = notification.content
                .replace("[FIELD1]", itinerary.destination)
        } else {
            notification.content = notification.content.replace("[FIELD1]", "")
        }

        if (!TextUtils.isEmpty(itinerary.holidayType)) {
            notification.content = notification.content
                .replace("[FIELD2]", itinerary.holidayType)
        } else {
            notification.content = notification.content.replace("[FIELD2]", "")
        }

        if (!TextUtils.isEmpty(itinerary.leadName)) {
            notification.content = notification.content
                .replace("[FIELD3]", itinerary.leadName)
        } else {
            notification.content = notification.content.replace("[FIELD3]", "")
        }

        if (!TextUtils.isEmpty(itinerary.leadSurname)) {
            notification.content = notification.content
                .replace("[FIELD4]", itinerary.leadSurname)
        } else {
            notification.content = notification.content.replace("[FIELD4]", "")
        }
    }

    /**
     * Cancelling every flight reminder before rescheduling clears alarms for flights whose
     * reminder time has now passed. An SQLException from either step propagates.
     */
    @Throws(SQLException::class)
    fun resetFlightNotifications(itineraryId: Long) {
        cancelFlightNotifications(itineraryId)
        scheduleFlightReminders(itineraryId)
    }

    /**
     * The same flags drive both steps, so only the selected kinds are cleared and re-registered.
     */
    fun updateItineraryNotifications(
        itinerary: Itinerary,
        updateTime: Boolean = true, updateGps: Boolean = true
    ) {
        cancelNotifications(itinerary.id, updateTime, updateGps)
        rescheduleItinerary(itinerary, updateTime, updateGps)
    }

    fun scheduleFlightReminder(flight: Flight, itineraryId: Long) {
        // oneDay is 86,400,000 ms. A departure at 2,000,000,000,000 ms gives timeToShow
        // 1,999,913,600,000.
        val oneDay = 1000L * 3600 * 24
        val timeToShow = flight.departureScheduledTimestamp - oneDay

        val intent = NotificationBroadcastReceiver
            .createFlightReminderIntent(context, flight.id, itineraryId)
        val pendingIntent = PendingIntent.getBroadcast(
            context, flight.id + 10000, intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        // A future reminder replaces any earlier alarm. A past one is only cancelled, so a stale
        // reminder for the flight cannot fire.
        if (timeToShow > System.currentTimeMillis()) {
            LogUtils.logInfoForClass(
                NotificationUpdater::class.java, "Setting alarm for flights" +
                    " " +
                    "24h reminder on ${DateTime(timeToShow)}, flight " +
                    "id: #${flight.id}, timeToShow: " +
                    timeToShow
            )
            alarm.cancel(pendingIntent)
            alarm.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                timeToShow,
                pendingIntent
            )
        } else {
            alarm.cancel(pendingIntent)
        }
    }

    /**
     * An SQLException from loading the flights propagates. Each loaded flight is passed to
     * scheduleFlightReminder, which either schedules or cancels.
     */
    @Throws(SQLException::class)
    fun scheduleFlightReminders(itineraryId: Long) {
        val flights = daoProvider.flightDao.getFlightsByItinerary(itineraryId)
        for (flight in flights) {
            scheduleFlightReminder(flight, itineraryId)
        }
    }

    /**
     * The geofence is requested only while now lies in [fromDay, toDay). Outside that window
     * nothing is registered.
     */
    private fun scheduleGpsNotification(notification: Notification) {
        LogUtils.logInfoForClass(
            NotificationScheduler::class.java,
            "registering id:" + notification.id + " gps notifications"
        )

        // fromDay and toDay are stored in seconds
        if (notification.fromDay!!.times(1000) <= System.currentTimeMillis() &&
            notification.toDay!!.times(1000) > System.currentTimeMillis()
        ) {
            val builder = Geofence.Builder()
            builder.setCircularRegion(
                notification
                    .latitude!!,
                notification.longitude!!,
                20_000f // 20 km radius
            )

            // The request id is the notification id string, which is what recordSentNotification
            // and cancelGpsNotifications remove by.
            builder.setRequestId(notification.id.toString())
            builder.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)

            // The expiry is toDay in millis minus now. If toDay*1000 is now + 3,600,000, the
            // geofence expires after one hour, matching the end of the window.
            val time = DateTime(notification.toDay!! * 1000).minus(
                System.currentTimeMillis()
            ).millis
            builder.setExpirationDuration(time)

            val geofence = builder.build()

            val geofencingRequestBuilder = GeofencingRequest.Builder()
            geofencingRequestBuilder.addGeofence(geofence)
            // INITIAL_TRIGGER_ENTER makes the geofence fire at once if the device is already
            // inside the circle when it is added.
            geofencingRequestBuilder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
            val geofencingRequest = geofencingRequestBuilder.build()

            val intent =
                NotificationBroadcastReceiver.createNotificationIntent(
                    context, notification
                        .id
                )
            // This is the same intent and request code that registerTimeNotifications uses. A
            // geofence hit therefore reaches the receiver carrying the notification id, just as an
            // alarm does.
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                notification.id.toInt(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )

            LogUtils.logInfoForClass(
                NotificationScheduler::class.java,
                "Setting gps notificationId #" +
                    "${notification.id} on ${notification.latitude} : " +
                    notification.longitude
            )

            val geofencingClient = LocationServices.getGeofencingClient(context)
            // Removing by PendingIntent clears any geofence registered earlier for this
            // notification. GeofenceAddListener then adds the new request once removal completes.
            geofencingClient.removeGeofences(pendingIntent)
                .addOnCompleteListener(GeofenceAddListener(geofencingClient, pendingIntent, geofencingRequest))
        }

        // This line runs whether or not a geofence was requested, and before the asynchronous add
        // has finished.
        LogUtils.logInfoForClass(NotificationScheduler::class.java, "Geofences has been added to API")
    }
}
