/*
 * Downloads every asset of the subclass's types for one itinerary that has no local file yet, one
 * at a time on the worker thread, and reports progress through DownloadTaskManager. The task is
 * marked as updating for the whole run and unmarked in finally, whatever the outcome. The first
 * asset that fails stops the run with -2.
 */
package galsatia.pgs.com.galsatia.features.flights.services

import android.app.NotificationManager
import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.database.DatabaseManager
import app.inject.prefs.DownloadTaskManager
import app.itinerary.sync.AssetHelper
import app.itinerary.sync.AssetRepository
import app.notification.di.NotificationHelper
import app.storage.files.OfflineMapPaths
import dagger.android.HasAndroidInjector
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import javax.inject.Inject
import okhttp3.OkHttpClient

/**
 * WorkManager twin of AssetDownloadService: downloads the assets of [typesOfAssets] of the
 * itinerary given in "ITINERARY_ID" that have no local path yet, and reports progress of the task
 * named in "DownloadTask" (0..100, -1 nothing to download, -2 failure).
 */
abstract class BaseAssetsDownloadWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    @Inject
    lateinit var assetRepository: AssetRepository

    @Inject
    lateinit var db: DatabaseManager

    @Inject
    lateinit var downloadTaskManager: DownloadTaskManager

    @Inject
    lateinit var internalFileUtils: OfflineMapPaths

    @Inject
    lateinit var notificationManager: NotificationManager

    @Inject
    lateinit var okHttpClient: OkHttpClient

    @Inject
    lateinit var downloadSettings: NotificationHelper

    /**
     * The asset types passed to observeAssets, fixed by each subclass.
     */
    abstract val typesOfAssets: Array<String>

    /**
     * Injection happens in the constructor, so every field is set before doWork; the application
     * context must implement HasAndroidInjector, or this cast throws.
     */
    init {
        (context.applicationContext as HasAndroidInjector).androidInjector().inject(this)
    }

    override fun doWork(): Result {
        // Without a task name, nothing is marked or reported; a missing ITINERARY_ID falls back to
        // -1.
        val taskType = inputData.getString("DownloadTask") ?: return Result.failure()
        val itineraryId = inputData.getLong("ITINERARY_ID", -1L)
        downloadTaskManager.markTaskUpdated(itineraryId, taskType, true)
        try {
            // Blocks until the asset stream completes, merges every emitted list, and keeps only
            // the assets that have no local path.
            val pending = assetRepository.observeAssets(itineraryId, *typesOfAssets)
                .blockingIterable()
                .flatten()
                .filter { it.localPath.isNullOrEmpty() }
            // -1 reports that there was nothing to download.
            if (pending.isEmpty()) {
                downloadTaskManager.updateProgress(itineraryId, taskType, -1)
                return Result.success()
            }
            // Progress is the share done so far, using integer division: for 3 assets it reports
            // 33, 66 and 100. Assets fetched before a failure stay downloaded.
            pending.forEachIndexed { index, asset ->
                if (!AssetHelper.downloadAndUpdateAsset(internalFileUtils, db.assetDao, okHttpClient, asset)) {
                    downloadTaskManager.updateProgress(itineraryId, taskType, -2, Exception("Asset download failed: $asset"))
                    return Result.failure()
                }
                downloadTaskManager.updateProgress(itineraryId, taskType, (index + 1) * 100 / pending.size)
            }
            return Result.success()
        } catch (e: Exception) {
            // Any exception is logged and reported as -2 together with its cause.
            LogUtils.logThrowable(e)
            downloadTaskManager.updateProgress(itineraryId, taskType, -2, e)
            return Result.failure()
        } finally {
            // Runs on every exit, including the early returns above.
            downloadTaskManager.markTaskUpdated(itineraryId, taskType, false)
        }
    }
}
