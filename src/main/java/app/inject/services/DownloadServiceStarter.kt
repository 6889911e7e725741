/*
 * Builds intents and work requests that start the app's itinerary, flight and offline-map
 * background jobs. Intent-based starts go through startServiceCompat, which chooses a foreground
 * or normal start and records the chosen mode under FOREGROUND_KEY for the receiving service. All
 * offline map operations target one service and differ by their STARTER_ACTION_KEY value.
 * startOfflineMapsForTask chooses between download and update from the task stored in
 * DownloadTaskManager. Flight maps are queued with WorkManager, and inspiration goes through
 * InspirationWorker.
 */
package app.inject.services

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.work.Data
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.Operation
import androidx.work.WorkManager
import app.inject.prefs.DownloadTaskManager
import galsatia.pgs.com.galsatia.components.services.downloaders.InspirationWorker
import galsatia.pgs.com.galsatia.components.services.refresh.ItineraryRefreshService
import galsatia.pgs.com.galsatia.features.flights.services.DownloadFlightMapsWorker
import galsatia.pgs.com.galsatia.features.flights.services.FlightsRefreshService
import galsatia.pgs.com.galsatia.features.maps.service.OfflineMapsDownloadService
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class DownloadServiceStarter(private val applicationContext: Context, private val downloadTaskManager: DownloadTaskManager) {

    private fun startServiceCompat(intent: Intent, foreground: Boolean) {
        // A foreground start happens only on API 26 or later with foreground requested. Otherwise
        // a plain start is made with the extra set to false, so a service that reads
        // FOREGROUND_KEY as AssetDownloadService does stays out of foreground mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && foreground) {
            intent.putExtra("FOREGROUND_KEY", true)
            applicationContext.startForegroundService(intent)
        } else {
            intent.putExtra("FOREGROUND_KEY", false)
            applicationContext.startService(intent)
        }
    }

    fun startDownloadForType(type: String, iteineraryId: Long) {
        // Only the "inspiration" type starts anything; any other type returns without effect.
        if(type == "inspiration") {
            InspirationWorker.enqueueItineraryWork(applicationContext, iteineraryId)
        }
    }
    /**
     * Starts specified service for the itinerary with given id.
     *
     * @param clazz Service class to be started
     * @param itineraryId itinerary id of trip to load
     * @param intentExtra optional extra put into the intent
     * @param foreground whether it should run in foreground mode
     */
    fun <T> startItineraryService(clazz: Class<T>, itineraryId: Long, intentExtra: Pair<String, String>? = null, foreground: Boolean = false) {
        val intent = Intent(applicationContext, clazz)
        // The optional extra is put before ITINERARY_ID, so an extra using that key is replaced by
        // the Long id; ITINERARY_ID is the key startDownloadFromIntent reads.
        intentExtra?.let { intent.putExtra(it.first, it.second) }
        intent.putExtra("ITINERARY_ID", itineraryId)
        startServiceCompat(intent, foreground)
    }


    fun <T> startItineraryServiceByRef(clazz: Class<T>, refNumber: String, foreground: Boolean) {
        val intent = Intent(applicationContext, clazz)
        intent.putExtra("ITINERARY_REF", refNumber)
        startServiceCompat(intent, foreground)
    }

    /**
     * Starts offline maps update or download for specified itinerary, depending on its task state.
     * Returns null when there is no offline maps task for the itinerary.
     *
     * @param itineraryId id of itinerary which is being updated
     */
    fun startOfflineMapsForTask(itineraryId: Long): Unit? {
        // Returns null without starting anything when no "mapOffline" task exists; an in-progress
        // task gets an update (action 104), and any other task gets a download (action 100).
        return downloadTaskManager.getTask(itineraryId, "mapOffline")?.let { task ->
            if (task.isInProgress) {
                startOfflineMapsUpdate(itineraryId)
            } else {
                startOfflineMapsDownload(itineraryId)
            }
        }
    }

    /**
     * Starts offline maps download operation for specified itinerary
     * @param itineraryId id of itinerary which is being updated
     */
    fun startOfflineMapsDownload(itineraryId: Long, screenName: String? = null) {
        val offlineMapDownloadIntent = Intent(applicationContext, OfflineMapsDownloadService::class.java).apply {
            putExtra("ITINERARY_ID_KEY", itineraryId)
            putExtra("STARTER_ACTION_KEY", 100)

            // This log runs inside apply, so it is written even when the task check below stops
            // the start.
            LogUtils.logInfoForClass(DownloadServiceStarter::class.java, "Starting offline maps download for Itinerary: $itineraryId")
        }
        // Unlike startOfflineMapsUpdate, the download refuses to start without a stored task and
        // logs an exception instead.
        if (downloadTaskManager.getTask(itineraryId, "mapOffline") == null) {
            LogUtils.logThrowable(Exception("Offline maps download task was not created - can't start download."))
            return
        }

        startServiceCompat(offlineMapDownloadIntent, true)
        // The screen name is handed to the service class after the start request is sent; with a
        // null name nothing is set.
        screenName?.let { OfflineMapsDownloadService.setScreenName(it) }
    }

    /**
     * Starts offline maps update for specified itinerary
     * @param itineraryId id of itinerary which is being updated
     */
    fun startOfflineMapsUpdate(itineraryId: Long) {
        val offlineMapDownloadIntent = Intent(applicationContext, OfflineMapsDownloadService::class.java).apply {
            putExtra("ITINERARY_ID_KEY", itineraryId)
            putExtra("STARTER_ACTION_KEY", 104)

        }
        // Always requested in foreground mode, like the other offline map operations here, and
        // without a task check.
        startServiceCompat(offlineMapDownloadIntent, true)
    }


    /**
     * Starts offline maps removal for specified itinerary
     * @param itineraryId id of itinerary whose offline maps are removed
     */
    fun startOfflineMapsRemoval(itineraryId: Long) {
        val offlineMapDownloadIntent = Intent(applicationContext, OfflineMapsDownloadService::class.java).apply {
            putExtra("STARTER_ACTION_KEY", 101)
            putExtra("ITINERARY_ID_KEY", itineraryId)
        }
        startServiceCompat(offlineMapDownloadIntent, true)
    }

    /**
     * starts global offline maps update service
     */
    fun startGlobalOfflineMapsUpdate() {
        val offlineMapDownloadIntent = Intent(applicationContext, OfflineMapsDownloadService::class.java).apply {
            // No single itinerary applies here, so -1L is sent as the id along with action 103.
            putExtra("ITINERARY_ID_KEY", -1L)
            putExtra("STARTER_ACTION_KEY", 103)
        }
        startServiceCompat(offlineMapDownloadIntent, true)
    }

    fun startFlightsRefresh(itineraryId: Long, foreground: Boolean) {
        // Uses ITINERARY_ID_KEY rather than the ITINERARY_ID key used by startItineraryService,
        // and the log is tagged with the refresh service's class.
        val intent = Intent(applicationContext, FlightsRefreshService::class.java).apply {
            putExtra("ITINERARY_ID_KEY", itineraryId)

            LogUtils.logInfoForClass(FlightsRefreshService::class.java, "Starting flights data download for Itinerary: $itineraryId")
        }
        startServiceCompat(intent, foreground)
    }

    fun enqueueFlightMapsWork(itineraryId : Long): Operation {
          val workManager = WorkManager.getInstance(applicationContext)
          // The input data uses the same DownloadTask and ITINERARY_ID keys that
          // AssetDownloadService reads from intents, with "flights" as the task type; the returned
          // Operation lets callers follow the enqueue.
          val request = OneTimeWorkRequestBuilder<DownloadFlightMapsWorker>()
                    .setInputData(  Data.Builder()
                            .putString("DownloadTask", "flights")
                            .putLong("ITINERARY_ID",itineraryId)
                            .build())
                    .build()

            return  workManager.enqueue(request)
    }

    fun startItineraryRefresh(actionAndRefNumber: Pair<String, String>,
                              intentExtra: Pair<String, String>? = null,
                              secondExtra: Pair<String, String>? = null,
                              forceRefresh: Boolean = true,
                              foreground: Boolean = false) {

        // Extras are put in order, so a later pair with the same key replaces an earlier one;
        // because secondExtra comes after FORCE_REFRESH_KEY, it can override it.
        val intent = Intent(applicationContext, ItineraryRefreshService::class.java).apply {
            putExtra(actionAndRefNumber.first, actionAndRefNumber.second)
            intentExtra?.let { putExtra(it.first, it.second) }
            putExtra("FORCE_REFRESH_KEY", forceRefresh)
            secondExtra?.let { putExtra(it.first, it.second) }
        }
        startServiceCompat(intent, foreground)
    }


    fun startItineraryRefreshByRef(refNumber: String, forceRefresh: Boolean, parentOnly: Boolean = false, foreground: Boolean = false) {
        val intent = Intent(applicationContext, ItineraryRefreshService::class.java).apply {
            // The reference number is sent under the nestings key, with forceRefresh and
            // parentOnly as boolean extras alongside it.
            putExtra("REFRESH_ITINERARY_WITH_NESTINGS_KEY", refNumber)
            putExtra("FORCE_REFRESH_KEY", forceRefresh)
            putExtra("REFRESH_ITINERARY_WITH_PARENT_ONLY_KEY", parentOnly)
        }
        startServiceCompat(intent, foreground)
    }
}
