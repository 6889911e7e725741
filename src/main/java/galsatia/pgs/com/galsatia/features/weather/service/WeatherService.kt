/*
 * Refreshes the stored weather for every location of one itinerary on the IntentService worker
 * thread, one intent at a time. It reads the itinerary id from the intent and can run in the
 * foreground with notification 99200. It skips the work when the DownloadTaskManager "weather"
 * task is already marked running. Each location's API forecast is turned into a Forecast,
 * serialized to JSON and saved as a Weather row, with progress and running flags reported to the
 * task manager. On full success it stamps the update date, clears the ItineraryHolder if it is
 * current and posts WeatherRefreshedEvent.
 */
package galsatia.pgs.com.galsatia.features.weather.service

import android.app.IntentService
import android.app.NotificationManager
import android.content.Intent

import com.google.gson.Gson

import dagger.android.AndroidInjection

import java.sql.SQLException

import javax.inject.Inject

import org.greenrobot.eventbus.EventBus

import app.di.setters.MainApplication
import app.database.DatabaseManager
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiException
import galsatia.pgs.com.galsatia.components.network.retrofit.WeatherRequest
import app.inject.prefs.DownloadTaskManager
import app.notification.di.NotificationHelper
import galsatia.pgs.com.galsatia.features.weather.model.forecast.Forecast
import galsatia.pgs.com.galsatia.model.Weather
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

/**
 * Service to refresh weather data for all locations.
 */
class WeatherService : IntentService("WeatherService") {
    @Inject
    lateinit var notificationManager: NotificationManager

    @Inject
    lateinit var systemNotificationHelper: NotificationHelper

    @Inject
    lateinit var downloadTaskManager: DownloadTaskManager

    @Inject
    lateinit var api: WeatherRequest

    @Inject
    lateinit var itineraryHolder: ItineraryHolder

    @Inject
    lateinit var db: DatabaseManager

    @Inject
    lateinit var gsonWithNulls: Gson

    /**
     * Kept as a field so that onDestroy and onTaskRemoved can clear the running flag of the last
     * handled itinerary. It is 0 before any intent arrives and -1 after an intent without the
     * extra.
     */
    private var itineraryId: Long = 0

    /**
     * Carries over between intents, because onHandleIntent uses the current value as the default
     * for the extra.
     */
    private var foreground: Boolean = false

    private val eventBus = EventBus.getDefault()

    /**
     * Posted only after a full refresh of the itinerary the holder currently points at.
     */
    class WeatherRefreshedEvent

    init {
        // If the process is killed mid-task, the intent is not delivered again.
        setIntentRedelivery(false)
    }

    override fun onCreate() {
        // Injection runs before super.onCreate so that the @Inject fields are set before any
        // intent is handled.
        AndroidInjection.inject(this)
        super.onCreate()

        val application = application
        val mainApp = application as MainApplication

        LogUtils.logInfoForClass(WeatherService::class.java, "created")
    }

    override fun onDestroy() {
        super.onDestroy()
        setWeatherRunning(itineraryId, false)
        LogUtils.logInfoForClass(WeatherService::class.java, "WeatherService destroyed")
        // The foreground state and notification 99200 are torn down only if a foreground start was
        // requested.
        if(foreground) {
            stopForeground(true)
            notificationManager.cancel(99200)
        }
    }

    /**
     * The actual execution of a task managed by this service.
     *
     * @param intent The passed intent.
     */
    override fun onHandleIntent(intent: Intent?) {
        if (intent == null) {
            LogUtils.logWarningForClass(WeatherService::class.java, "Service intent is null")
            return
        }

        foreground = intent.getBooleanExtra("FOREGROUND_KEY", foreground)

        if(foreground) {
            showForegroundNotification()
        }

        // The value -1 means the extra is absent, and the intent is dropped after logging.
        itineraryId = intent.getLongExtra("ITINERARY_ID", -1L)
        if (itineraryId == -1L) {
            LogUtils.logThrowable(Exception("Correct itinerary id was not found"))
            return
        }
        LogUtils.logInfoForClass(WeatherService::class.java, "WeatherService ItineraryId = $itineraryId")
        // With no task recorded, the refresh runs; with a task, it runs only if that task is not
        // marked running.
        val task = downloadTaskManager.getTask(itineraryId, "weather")
        if(task != null) {
            if(!task.isRunning) {
                refreshWeather(itineraryId)
            }
        } else {
            refreshWeather(itineraryId)
        }
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)
        setWeatherRunning(itineraryId, false)
        LogUtils.logInfoForClass(WeatherService::class.java, "WeatherService onTaskRemoved")
    }

    /**
     * Refresh current weather; does not check task system whether it should be performed.
     */
    private fun refreshWeather(itineraryId: Long) {
        // The running flag is set before any lookup, and every exit path below sets it back to
        // false.
        setWeatherRunning(itineraryId, true)
        setWeatherProgress(itineraryId, 0)

        val itinerary = db.itineraryDao.queryForId(itineraryId)
        if (itinerary == null) {
            LogUtils.logThrowable(Exception("Itinerary does not exist"))
            setWeatherRunning(itineraryId, false)
            return
        }
        val locations = db.locationDao.findByItineraryOrdered(itineraryId)

        val amountLocations = locations.size
        if (amountLocations == 0) {
            // A progress of -1 marks an itinerary that has no locations.
            setWeatherProgress(itineraryId, -1)
            setWeatherRunning(itineraryId, false)
            return
        }
        // Integer division gives the share per location. With 3 locations each adds 33, reaching
        // 99. With more than 100 locations the share is 0, so progress stays 0 until the final
        // 100.
        val progressPerLocation = 100 / amountLocations
        var progressThusFar = 0
        var failed = false
        for (index in 0 until amountLocations) {
            try {
                // There is a 500 ms pause before every request, including the first; an
                // interruption is only printed and the loop continues.
                Thread.sleep(500)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

            val location = locations[index]
            try {
                // A synchronous call, which is fine on the worker thread. A failed response or an
                // empty body is turned into GalsatiaApiException and handled by the same catch as
                // network errors.
                val response = api.getWeatherForecast(location.latitude!!, location.longitude!!).execute()
                if (response.isSuccessful && response.body() != null) {
                    val weather = response.body()!!
                    val finalWeather = Forecast()
                    finalWeather.fillFrom(weather)
                    val weatherJSON = gsonWithNulls.toJson(finalWeather)

                    val locationWeather = Weather(weatherJSON, location)
                    locationWeather.setItinerary(itinerary)
                    locationWeather.location = location

                    db.weatherDao.saveWeather(locationWeather, locations[index].id!!)

                    progressThusFar += progressPerLocation
                    // Only values below 100 are published here; 100 is left to signal completion.
                    if (progressThusFar < 100) {
                        setWeatherProgress(itineraryId, progressThusFar)
                    }
                } else throw GalsatiaApiException(response.message(), response.code())
            } catch (e: Exception) {
                LogUtils.logErrorForClass(WeatherService::class.java, "Failed to load weather for $location")
                LogUtils.logThrowable(e)
                failed = true
                // The first failure stops the remaining locations, but rows already saved stay.
                break
            }

        }
        if (failed) {
            // After a failure, 100 is still reported if the stored rows for the itinerary number
            // at least as many as its locations, for example from earlier refreshes.
            if (db.weatherDao.countByItinerary(itineraryId) >= amountLocations) {
                setWeatherProgress(itineraryId, 100)
            }
        } else {
            val currentTime = System.currentTimeMillis()
            try {
                // A database error here is only logged, and progress 100 and the holder reset
                // still follow.
                db.itineraryDao.updateWeatherUpdateDate(itineraryId, currentTime)
            } catch (e: SQLException) {
                LogUtils.logErrorForClass(WeatherService::class.java, "updating date error")
                LogUtils.logThrowable(e)
            }

            setWeatherProgress(itineraryId, 100)
            resetHolder(itineraryId)
            LogUtils.logInfoForClass(WeatherService::class.java, "Refreshed $currentTime and reset holder")
        }
        setWeatherRunning(itineraryId, false)
    }

    private fun resetHolder(itineraryId: Long) {
        // Only the currently held itinerary is cleared and announced.
        if (itineraryHolder.getItineraryId() == itineraryId) {
            itineraryHolder.clearIfCurrent(itineraryId)
            eventBus.post(WeatherRefreshedEvent())
        } else {
            LogUtils.logInfoForClass(WeatherService::class.java, "weather refreshed for itinerary that is not currently selected")
        }
    }

    private fun setWeatherRunning(itineraryId: Long, running: Boolean) {
        // Uses the same "weather" key that onHandleIntent checks with getTask.
        downloadTaskManager.markTaskUpdated(itineraryId, "weather", running)
        LogUtils.logInfoForClass(WeatherService::class.java, "[$itineraryId] weather running=$running")
    }

    private fun showForegroundNotification() {
        val notification = systemNotificationHelper.buildDataRefreshNotification()
        val notificationId = 99200

        // Uses the same id that onDestroy cancels.
        startForeground(notificationId, notification)
    }

    private fun setWeatherProgress(itineraryId: Long, progress: Int) {
        // Values seen are 0 at start, multiples of the per-location share below 100, 100 at
        // completion and -1 when there are no locations.
        downloadTaskManager.updateProgress(itineraryId, "weather", progress)
    }
}
