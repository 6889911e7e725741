package galsatia.pgs.com.galsatia.features.flights.services

import android.app.IntentService
import android.app.NotificationManager
import android.content.Intent
import app.database.DatabaseManager
import app.flights.refresh.FlightsRefreshCompleteEvent
import app.inject.services.DownloadServiceStarter
import app.itinerary.sync.FlightSync
import app.notification.di.NotificationHelper
import dagger.android.AndroidInjection
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiRequest
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus

/**
 * Refreshes the flight alerts of one itinerary (GET flight_alerts/{ref-num}), stores them through
 * [FlightSync], queues the flight map download and always posts [FlightsRefreshCompleteEvent].
 * Started by DownloadServiceStarter.startFlightsRefresh with "ITINERARY_ID_KEY" and "FOREGROUND_KEY".
 */
class FlightsRefreshService : IntentService("FlightsRefreshService") {

    @Inject
    lateinit var api: GalsatiaApiRequest

    @Inject
    lateinit var db: DatabaseManager

    @Inject
    lateinit var flightsObservables: FlightSync

    @Inject
    lateinit var notificationManager: NotificationManager

    @Inject
    lateinit var serviceStarter: DownloadServiceStarter

    @Inject
    lateinit var notificationHelper: NotificationHelper

    private var foreground = false

    override fun onCreate() {
        AndroidInjection.inject(this)
        super.onCreate()
    }

    override fun onHandleIntent(intent: Intent?) {
        if (intent == null) return
        foreground = intent.getBooleanExtra("FOREGROUND_KEY", foreground)
        if (foreground) startForeground(99200, notificationHelper.buildDataRefreshNotification())

        val itineraryId = intent.getLongExtra("ITINERARY_ID_KEY", -1L)
        var isSuccessful = false
        try {
            val itinerary = db.itineraryDao.queryForId(itineraryId)
            if (itinerary != null) {
                val response = api.getFlights(itinerary.refNumber!!).blockingGet()
                val body = response.body()
                if (response.isSuccessful && body != null) {
                    flightsObservables.syncFlightAlertsAndNotify(itinerary, body.flightAlerts).blockingGet()
                    serviceStarter.enqueueFlightMapsWork(itineraryId)
                    isSuccessful = true
                } else {
                    LogUtils.logThrowable(Exception("Flights refresh failed, code: " + response.code()))
                }
            }
        } catch (e: Exception) {
            LogUtils.logThrowable(e)
        }
        EventBus.getDefault().post(FlightsRefreshCompleteEvent(itineraryId, isSuccessful))
    }

    override fun onDestroy() {
        super.onDestroy()
        if (foreground) {
            stopForeground(true)
            notificationManager.cancel(99200)
        }
    }
}
