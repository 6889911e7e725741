/*
 * Downloads the assets of one inspiration as WorkManager work, finding the inspiration either
 * directly by its id or through an itinerary id. doWork resolves the inspiration and downloads
 * each asset through AssetHelper. It reports progress and a running flag to DownloadTaskManager
 * and posts an InspirationUpdateEvent once every asset succeeds. The progress and running reports
 * are keyed by itineraryId, and they are skipped entirely when the work was started by inspiration
 * id.
 */
package galsatia.pgs.com.galsatia.components.services.downloaders

import android.content.Context
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.database.DatabaseManager
import app.inspiration.event.InspirationUpdateEvent
import app.inject.prefs.DownloadTaskManager
import app.itinerary.sync.AssetHelper
import app.itinerary.sync.InspirationObservables
import app.storage.files.OfflineMapPaths
import dagger.android.HasAndroidInjector
import javax.inject.Inject
import okhttp3.OkHttpClient
import org.greenrobot.eventbus.EventBus
import galsatia.pgs.com.galsatia.model.assets.Asset
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class InspirationWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    private var itineraryId: Long = -1
    private var inspirationId: Long = -1
    /**
     * Set in doWork when the lookup goes by inspiration id; from then on reportProgress and
     * setDownloadRunning do nothing.
     */
    private var isInspirationById: Boolean = false

    @Inject
    lateinit var db: DatabaseManager

    @Inject
    lateinit var inspirationRepo: InspirationObservables

    @Inject
    lateinit var okHttpClient: OkHttpClient

    @Inject
    lateinit var fileUtils: OfflineMapPaths

    @Inject
    lateinit var downloadTaskManager: DownloadTaskManager

    /**
     * Injecting in the constructor requires the application context to implement
     * HasAndroidInjector; otherwise the cast throws before doWork runs.
     */
    init {
        (context.applicationContext as HasAndroidInjector).androidInjector().inject(this)
    }

    /**
     * Clears the running flag when WorkManager stops the work early, so the task is not left
     * marked as running.
     */
    override fun onStopped() {
        super.onStopped()
        setDownloadRunning(false)
        LogUtils.logInfoWithTag(TAG, "onStopped")
    }

    override fun doWork(): Result {
        LogUtils.logInfoWithTag(TAG, "Starting worker")
        itineraryId = inputData.getLong("WORKER_ITINERARY_ID", -1).toLong()
        inspirationId = inputData.getLong("WORKER_INSPIRATION_ID", -1).toLong()
        // The check only logs: execution continues and falls through to the itinerary lookup with
        // -1.
        if (inspirationId < 0 && itineraryId < 0) {
            LogUtils.logException(TAG, Exception("Invalid Inspiration ID!!!"))
        }

        // A positive inspiration id takes priority; otherwise, including when it is 0, the
        // inspiration is looked up from the itinerary.
        val inspiration = if (inspirationId > 0) {
            isInspirationById = true
            inspirationRepo.getInspirationById(inspirationId)
        } else {
            db.itineraryDao.findInspirationById(itineraryId)
        }

        if (inspiration == null) {//No inspiration found
            reportProgress(100)
            LogUtils.logInfoWithTag(TAG, "No inspiration detected")
            return Result.success()
        }

        // In itinerary mode, the asset lookup below needs the inspiration's own id.
        if (inspirationId < 0) {
            inspirationId = inspiration.id
        }

        LogUtils.logInfoWithTag(TAG, "WORKER: Inspiration detected [iti=$itineraryId/insp=$inspirationId]")
        setDownloadRunning(true)

        //Collect list of assets to download
        val assets = getAssets(inspirationId)
        if (assets.isEmpty()) {
            reportProgress(100)
            LogUtils.logInfoWithTag(TAG, "No assets to download detected")
            return Result.success()
        }

        // Integer step per asset. With 3 assets the increase is 33, so reports go 0, 33 and 66,
        // then 100 after the loop. With more than 100 assets the step is 0.
        val increase = 100 / assets.size
        var progress = 0

        for (asset in inspirationRepo.getInspirationAssets(inspirationId)) {
            if (AssetHelper.downloadAndUpdateAsset(fileUtils, db.assetDao, okHttpClient, asset)) {
                // Progress is reported before it is increased, so the value sent after each
                // download counts only the assets before it.
                reportProgress(progress)
                progress += increase
            } else {
                // -2 marks failure in the task manager. The first failed asset ends the work with
                // Result.failure, and the remaining assets are not tried.
                reportProgress(-2, Exception("Asset download failed: $asset"))
                return Result.failure()
            }
        }

        reportProgress(100)
        setDownloadRunning(false)
        EventBus.getDefault().post(InspirationUpdateEvent(inspiration.referenceCode, true, true))

        return Result.success()
    }

    private fun setDownloadRunning(v: Boolean) {
        if (!isInspirationById) {
            LogUtils.logInfoWithTag(TAG, "itineraryId = $itineraryId, running=$v")
            downloadTaskManager.markTaskUpdated(itineraryId, "inspiration", v)
        }
    }

    private fun getAssets(inspirationId: Long): List<Asset> {
        return inspirationRepo.getInspirationAssets(inspirationId)
    }

    /**
     * Errors are sent with the -2 code and the throwable; all other values are sent as they are
     * under the "inspiration" key.
     */
    private fun reportProgress(progress: Int, ex: Throwable? = null) {
        if (!isInspirationById) {
            if (ex == null) {
                LogUtils.logInfoWithTag(TAG, "progress: $progress")
                downloadTaskManager.updateProgress(itineraryId, "inspiration", progress)
            } else {
                LogUtils.logException(TAG, ex)
                downloadTaskManager.updateProgress(itineraryId, "inspiration", -2, ex)
            }
        }
    }

    companion object {
        val TAG: String = InspirationWorker::class.java.simpleName

        /**
         * Each enqueue sets only one of the two input keys, so doWork reads -1 for the other.
         */
        fun enqueueItineraryWork(context: Context, itineraryId: Long) {
            val task = OneTimeWorkRequest.Builder(InspirationWorker::class.java)
            val data = Data.Builder()
            data.putLong("WORKER_ITINERARY_ID", itineraryId)
            task.setInputData(data.build())
            WorkManager.getInstance(context).enqueue(task.build())
        }

        fun enqueueInspirationWork(context: Context, inspirationId: Long) {
            val task = OneTimeWorkRequest.Builder(InspirationWorker::class.java)
            val data = Data.Builder()
            data.putLong("WORKER_INSPIRATION_ID", inspirationId)
            task.setInputData(data.build())
            WorkManager.getInstance(context).enqueue(task.build())
        }

    }
}
