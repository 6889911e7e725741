/*
 * Runs offline-map work for itineraries one intent at a time on the IntentService worker thread.
 * For a download, it collects the coordinates of the itinerary's offline locations and points of
 * interest, then asks the server for a map package, retrying while the reply only names a wait. It
 * then streams the file to disk and merges it into the map SDK's offline database, reporting each
 * stage to DownloadTaskManager. markTaskUpdated brackets every download, so the task is flagged
 * busy for exactly its duration, even on failure. Foreground mode is remembered across intents and
 * ended in onDestroy.
 */
package galsatia.pgs.com.galsatia.features.maps.service

import android.app.IntentService
import android.app.NotificationManager
import android.content.Intent
import app.database.DatabaseManager
import app.inject.prefs.DownloadTaskManager
import app.inject.services.DownloadServiceStarter
import app.itinerary.sync.PoiSyncManager
import app.network.connectivity.NetworkMonitor
import app.notification.di.NotificationHelper
import app.storage.files.OfflineMapPaths
import app.storage.files.ensureDirectory
import com.mapbox.mapboxsdk.offline.OfflineManager
import com.mapbox.mapboxsdk.offline.OfflineRegion
import dagger.android.AndroidInjection
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.components.network.model.mapoffline.OfflineMapBody
import galsatia.pgs.com.galsatia.components.network.model.mapoffline.OfflineMapRequest
import galsatia.pgs.com.galsatia.components.network.model.mapoffline.Region
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import java.io.File
import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.buffer
import okio.sink

/**
 * Downloads, updates or removes the offline map of an itinerary. Started by DownloadServiceStarter
 * with "ITINERARY_ID_KEY" and "STARTER_ACTION_KEY": 100 download, 104 update, 101 removal,
 * 103 update of every itinerary that has a "mapOffline" task. The map package is asked for with
 * POST map/ (the itinerary's offline locations and points of interest as regions), downloaded to
 * offline_map/mapbox_offline_<id>.db and merged into the map SDK's offline database. Progress of
 * task "mapOffline": 0..100, -1 nothing to download, -2 failure, -4 connection error.
 */
class OfflineMapsDownloadService : IntentService("OfflineMapsDownloadService") {

    @Inject
    lateinit var offlineMapRequest: OfflineMapRequest

    @Inject
    lateinit var downloadTaskManager: DownloadTaskManager

    @Inject
    lateinit var offlineMapPaths: OfflineMapPaths

    @Inject
    lateinit var firebaseManager: FirebaseManager

    @Inject
    lateinit var databaseManager: DatabaseManager

    @Inject
    lateinit var itineraryHolder: ItineraryHolder

    @Inject
    lateinit var notificationManager: NotificationManager

    @Inject
    lateinit var appConfig: OkHttpClient

    @Inject
    lateinit var poiSyncManager: PoiSyncManager

    @Inject
    lateinit var downloadServiceStarter: DownloadServiceStarter

    @Inject
    lateinit var notificationHelper: NotificationHelper

    /**
     * Once an intent asks for foreground mode, it stays on for later intents, because the extra
     * defaults to the current value.
     */
    private var foreground = false

    override fun onCreate() {
        AndroidInjection.inject(this)
        super.onCreate()
    }

    override fun onHandleIntent(intent: Intent?) {
        if (intent == null) return
        foreground = intent.getBooleanExtra("FOREGROUND_KEY", foreground)
        // The same notification id is cancelled in onDestroy.
        if (foreground) startForeground(99200, notificationHelper.buildDataRefreshNotification())

        val itineraryId = intent.getLongExtra("ITINERARY_ID_KEY", -1L)
        LogUtils.logInfoForClass(javaClass, "[$itineraryId] offline maps action ${intent.getIntExtra("STARTER_ACTION_KEY", -1)} ($screenName)")
        when (intent.getIntExtra("STARTER_ACTION_KEY", -1)) {
            100, 104 -> downloadMap(itineraryId)
            101 -> removeMap(itineraryId)
            // Downloads run one after another on this thread. A failure in one itinerary is caught
            // inside downloadMap and does not stop the rest.
            103 -> databaseManager.itineraryDao.queryForAll()
                .mapNotNull { it.id }
                .filter { downloadTaskManager.getTask(it, "mapOffline") != null }
                .forEach { downloadMap(it) }
        }
    }

    /**
     * The directory and the relative path are concatenated as plain strings, with no separator
     * added between them.
     */
    private fun mapFile(itineraryId: Long) = File(offlineMapPaths.getOfflineMapDir() + offlineMapPaths.getMapDbPath(itineraryId))

    private fun removeMap(itineraryId: Long) {
        mapFile(itineraryId).delete()
        offlineMapPaths.deleteMap(itineraryId)
    }

    private fun downloadMap(itineraryId: Long) {
        downloadTaskManager.markTaskUpdated(itineraryId, "mapOffline", true)
        try {
            // Entries without both coordinates are dropped. blockingGet waits for the points of
            // interest on this worker thread and throws if that fetch fails, which lands in the
            // catch below.
            val regions = databaseManager.locationDao.findAvailableOfflineByItinerary(itineraryId)
                .filter { it.latitude != null && it.longitude != null }
                .map { Region(it.latitude!!, it.longitude!!) } +
                poiSyncManager.fetchPoisForItinerary(itineraryId).blockingGet()
                    .filter { it.latitude != null && it.longitude != null }
                    .map { Region(it.latitude!!, it.longitude!!) }
            // -1 marks an itinerary with nothing to download and is not treated as a failure;
            // finally still clears the busy flag.
            if (regions.isEmpty()) {
                downloadTaskManager.updateProgress(itineraryId, "mapOffline", -1)
                return
            }
            downloadTaskManager.updateProgress(itineraryId, "mapOffline", 0)

            val body = OfflineMapBody(com.mapbox.mapboxsdk.BuildConfig.MAPBOX_SDK_VERSION, regions, "mapbox://styles/mapbox/outdoors-v11")
            var response = offlineMapRequest.getOfflineMap(body).blockingGet()
            var attempts = 0
            // Allows up to 10 extra requests while the server gives no url but a retry delay in
            // seconds; a retry of 3 waits 3000 ms. If the attempts run out, or no retry is given,
            // the url check below throws.
            while (response.url == null && response.retry != null && attempts++ < 10) {
                Thread.sleep(response.retry!! * 1000L)
                response = offlineMapRequest.getOfflineMap(body).blockingGet()
            }
            val url = response.url ?: throw IOException("No offline map url for itinerary $itineraryId")
            // Progress is coarse: 0 once requested, 30 once the url is known, 70 once the file is
            // written and 100 once it is merged.
            downloadTaskManager.updateProgress(itineraryId, "mapOffline", 30)

            val file = mapFile(itineraryId)
            ensureDirectory(file.parentFile!!)
            // The body is streamed straight to the file. use closes both the response and the
            // sink, even when writing throws.
            appConfig.newCall(Request.Builder().url(url).build()).execute().use { result ->
                val source = result.body()
                if (!result.isSuccessful || source == null) throw IOException("response not successful, code: " + result.code())
                file.sink().buffer().use { it.writeAll(source.source()) }
            }
            downloadTaskManager.updateProgress(itineraryId, "mapOffline", 70)

            mergeIntoOfflineDatabase(file)
            downloadTaskManager.updateProgress(itineraryId, "mapOffline", 100)
        } catch (e: Exception) {
            LogUtils.logThrowable(e)
            // Network errors get -4 so they can be told apart from other failures (-2). The
            // exception is passed along with the progress.
            val progress = if (NetworkMonitor.isNetworkError(e)) -4 else -2
            downloadTaskManager.updateProgress(itineraryId, "mapOffline", progress, e)
        } finally {
            // Runs after success, after the -1 early return and after failures alike.
            downloadTaskManager.markTaskUpdated(itineraryId, "mapOffline", false)
        }
    }

    /**
     * Turns the SDK's callback into a blocking call. Either callback releases the latch, and an
     * error message is rethrown as an IOException so that downloadMap reports -2 or -4.
     */
    private fun mergeIntoOfflineDatabase(file: File) {
        val done = CountDownLatch(1)
        var error: String? = null
        OfflineManager.getInstance(applicationContext).mergeOfflineRegions(file.absolutePath, object : OfflineManager.MergeOfflineRegionsCallback {
            override fun onMerge(offlineRegions: Array<out OfflineRegion>?) {
                done.countDown()
            }

            override fun onError(message: String?) {
                error = message
                done.countDown()
            }
        })
        // Gives up after five minutes without a callback.
        if (!done.await(5, TimeUnit.MINUTES)) throw IOException("Offline map merge timed out")
        error?.let { throw IOException(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (foreground) {
            stopForeground(true)
            notificationManager.cancel(99200)
        }
    }

    companion object {
        /** Name of the screen the download was started from, set by DownloadServiceStarter after the start. */
        private var screenName: String? = null

        /**
         * Only affects the log line written at the start of each intent.
         */
        fun setScreenName(name: String) {
            screenName = name
        }
    }
}
