/*
 * Downloads an itinerary's assets over HTTP into local files and reports progress and the outcome
 * through the download task manager. Each run is tracked by a DownloadState kept in downloadStates
 * under a downloader id. startDownloadFromIntent creates that state, marks the task running and
 * calls loadAssets. The observer in loadAssets gathers assets that have no local path and, on
 * completion, calls either onDownloadComplete or finishDownload. finishDownload fetches each
 * pending asset with downloadAsset, stores its path and reports progress, then sends a result
 * code, marks the task stopped and removes the state. Most helpers look the state up by id, so it
 * must exist until the final report is sent.
 */
package app.download.asset

import android.app.IntentService
import android.app.NotificationManager
import android.content.Intent
import android.text.TextUtils
import android.util.SparseArray
import app.database.DatabaseManager
import app.network.connectivity.NetworkMonitor
import app.inject.prefs.DownloadTaskManager
import app.rx2.ErrorLoggingObserver
import app.itinerary.sync.AssetHelper
import app.itinerary.sync.AssetRepository
import app.notification.di.NotificationHelper
import app.storage.files.OfflineMapPaths
import java.io.File
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.buffer
import okio.sink
import galsatia.pgs.com.galsatia.model.assets.Asset
import galsatia.pgs.com.galsatia.model.assets.FileAsset
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

/**
 * Base service used to download assets of given types for an itinerary.
 */
abstract class AssetDownloadService : IntentService(AssetDownloadService::class.java.name ) {

    /**
     * Set from the intent in onHandleIntent and read in onDestroy to decide whether to leave
     * foreground mode and cancel the notification shown by startForegroundNotification.
     */
    @JvmField protected var foreground: Boolean = false
    /**
     * Mutable record for one run: downloadAsset fills error, connectionError and outOfSpace,
     * loadAssets fills allAssets and pendingAssets, and onAssetDownloaded counts progress.
     */
    class DownloadState(val downloadType: String, val itineraryId: Long) {
         var error: Throwable? =  null
         var fileAssets: ArrayList<FileAsset>? =  null
         var storedFiles: ArrayList<FileAsset>? =  null
         var allAssets: ArrayList<Asset>? =  null
         var pendingAssets: ArrayList<Asset>? =  null
         var progress: Int =0
         var connectionError: Boolean =false
         var outOfSpace: Boolean =false
    }
    /**
     * Keyed by downloader id; an entry exists from startDownloadFromIntent until finishDownload
     * removes it, and isDownloadActive treats a missing entry as a run that is no longer active.
     */
    protected val downloadStates = SparseArray<DownloadState>()

    private val disposables = io.reactivex.disposables.CompositeDisposable()

    protected lateinit var db: DatabaseManager
    protected lateinit var internalFileUtils: OfflineMapPaths
    protected  lateinit var okHttpClient: OkHttpClient
    protected lateinit var systemNotificationHelper: NotificationHelper
    protected lateinit var downloadTaskManager: DownloadTaskManager
    protected lateinit var assetsObservables: AssetRepository
    protected lateinit var  notificationManager: NotificationManager
    /**
     * Supplied by each subclass and written into the intent as DOWNLOADER_ID by onHandleIntent, so
     * it becomes the key of that subclass's state.
     */
    abstract val downloaderId: Int

    override fun onCreate() {
         // Injection runs before super.onCreate so the lateinit dependencies are set before any
         // intent is handled.
         dagger.android.AndroidInjection.inject(this)
        super.onCreate()
    }

    /**
     * Called when there are no pending assets to download
     */
    abstract fun onDownloadComplete(downloaderId: Int)

    /**
     * Downloads all assets that are at the moment in the state without localPath/uri
     * After completing all the downloads updates the downloadTaskManager with appropriate result (success / failure)
     */
    protected open fun finishDownload(downloaderId: Int) {
        // Expects the state and its pendingAssets list to exist; loadAssets only calls this method
        // when that list is non-null and non-empty.
        val state = downloadStates[downloaderId];
        // An empty list reports -1, marks the task stopped and drops the state; progress is sent
        // before the removal because sendLoadingProgress reads the state.
        if (state.pendingAssets!!.size == 0) {
            sendLoadingProgress(-1, downloaderId)
            setTaskRunning(downloaderId, false)

            downloadStates.remove(downloaderId)
            return
        }
        var failed = false
        // Only assets without a local path are fetched, and each saved path is written to the
        // database before onAssetSaved runs. A null file or a false from onAssetSaved sets failed,
        // while an asset that already has a path is only logged and leaves failed unchanged.
        for (asset in state.pendingAssets!!) {
            if (TextUtils.isEmpty(asset.localPath)) {
                val file: File? =  downloadAsset( downloaderId, asset)
                if (file != null) {
                    asset.localPath = file.absolutePath
                    db.assetDao.update(asset)
                    if (onAssetSaved( downloaderId, asset, file)) {
                        onAssetDownloaded( downloaderId)
                        continue
                    } else {
                        LogUtils.logThrowable(Exception("Error while downloading file (type: " + asset.type))
                    }
                }
                failed = true
            } else {
                LogUtils.logThrowable(Exception("Asset should not have local path"))
            }
        }
        if (failed) {
            LogUtils.logInfoForClass(javaClass, "Downloading assets finished with error")
        } else {
            LogUtils.logInfoForClass(javaClass, "Downloading assets finished successfully")
        }

        // Codes are chosen in order: out of space gives -3, otherwise a connection error gives -4,
        // otherwise -2; with no failure 100 is sent. The state's error, recorded by downloadAsset,
        // is passed along.
        if (failed) {
            if (state.outOfSpace) {
                sendLoadingProgress(-3, downloaderId, state.error)
            } else if (state.connectionError) {
                sendLoadingProgress(-4, downloaderId, state.error)
            } else {
                sendLoadingProgress(-2, downloaderId, state.error)
            }
        } else {
            sendLoadingProgress(100, downloaderId, state.error)

        }

        // The task is stopped before the state is removed, since setTaskRunning does nothing once
        // the state is gone.
        setTaskRunning(downloaderId, false)
        downloadStates.remove(downloaderId)
    }

    /**
     * Downloads asset with OkHttp
     *
     * @param asset which is being downloaded
     * @return Downloaded file or null on failure
     */
    private fun downloadAsset(downloaderId: Int, asset: Asset): File? {
        try {
            val state = downloadStates.get(downloaderId);
            // An expired link returns null without recording an error or a flag, so finishDownload
            // counts the asset as failed and reports -2 unless another asset set a flag.
            if (AssetHelper.isLinkExpired(asset.url)) {
                return null
            }

            //Get output file for the asset
            val file = AssetHelper.getAssetFile(internalFileUtils, db.assetDao, asset) ?: return null

            // An existing file is reused and later overwritten by the sink; otherwise an empty
            // file is created first, and if creation fails the method returns null.
            if (!file.exists()) {
                val isFileCreated = file.createNewFile()
                if (!isFileCreated) {
                    LogUtils.logThrowable(Exception(String.format("Cant create %s", file.absolutePath)))
                    return null
                }
            }

            //Request the asset and write its body to the file with Okio
            val request = Request.Builder()
                    .url(asset.url)
                    .build()
            // execute() blocks until the response arrives; a missing body or a code outside
            // 200–299 stores that code in the state's error and closes the response.
            val response = okHttpClient.newCall(request).execute()
            if (response.body() == null || !response.isSuccessful) {
                state.error = Exception("response not successful, code: " + response.code());
                LogUtils.logThrowable(Exception(response.toString()))
                response.close()
                return null
            }
            // writeAll copies the whole body into the file before the sink is closed; any
            // exception thrown here, such as a full disk, goes to the catch block.
            val sink = file.sink().buffer()
            sink.writeAll(response.body()!!.source())
            sink.close()

            return file
        } catch (e: Exception) {
            val state = downloadStates.get(downloaderId);
            state.error = e;
            // A network error sets connectionError, and a message exactly equal to the ENOSPC text
            // sets outOfSpace. Any other exception only sets error. finishDownload maps these to
            // -4, -3 or -2.
            if (NetworkMonitor.isNetworkError(e)) {
                state.connectionError=(true)
                LogUtils.logWarningForClass(javaClass, "Connection error")
            } else if (e.message == "write failed: ENOSPC (No space left on device)") {
                state.outOfSpace=(true)
                LogUtils.logWarningForClass(javaClass, "Out of space error")
            }
            LogUtils.logErrorForClass(javaClass, "Error download $asset")
            LogUtils.logThrowable(e)
            return null
        }

    }

    /**
     * Subclass hook called after the file is saved and its path stored; returning false makes
     * finishDownload count the asset as failed.
     */
    protected open fun onAssetSaved(downloaderId: Int, asset: Asset, savedFile: File) : Boolean= true

    protected open fun onAssetDownloaded(downloaderId: Int) {
        val state =  downloadStates.get(downloaderId)
        // Progress is the finished count over all pending assets, truncated: with 3 pending, the
        // second finished asset sends (2 / 3 * 100).toInt() = 66.
        state.progress++
        sendLoadingProgress((state.progress.toFloat() / state.pendingAssets!!.size.toFloat() * 100).toInt(), downloaderId)
    }

    /**
     * Loads assets of given types for the itinerary and fills state's pending assets;
     * when all assets are loaded this service will download them
     */
    protected open fun loadAssets(downloaderId: Int, itineraryId: Long, vararg typesOfAssets: String) {
        // onNext may arrive several times, and each list is appended: every asset goes to
        // allAssets, and those without a local path also go to pendingAssets. If the state was
        // removed in the meantime, callbacks are ignored.
        assetsObservables.observeAssets(itineraryId, *typesOfAssets)
                .subscribe(object : ErrorLoggingObserver<List<Asset>>() {
                    override fun onNext(assets: List<Asset>) {
                        if (!isDownloadActive(downloaderId)) return
                        val state =  downloadStates.get(downloaderId)
                        if(state.allAssets == null)  state.allAssets = ArrayList<Asset>()
                        if(state.pendingAssets == null)  state.pendingAssets = ArrayList<Asset>()
                        for (item in assets) {
                            if(TextUtils.isEmpty(item.localPath)){
                                state.pendingAssets!!.add(item)
                            }
                            state.allAssets!!.add(item)
                        }
                    }

                    override fun onComplete() {
                        if (!isDownloadActive(downloaderId)) return
                        // Null or empty pendingAssets means nothing needs fetching, so the
                        // subclass's onDownloadComplete is called; otherwise finishDownload runs
                        // the downloads.
                        if (downloadStates.get(downloaderId).pendingAssets==null || downloadStates.get(downloaderId).pendingAssets!=null&&downloadStates.get(downloaderId).pendingAssets!!.isEmpty())
                        { this@AssetDownloadService.onDownloadComplete(downloaderId) }
                        else { finishDownload(downloaderId)}
                    }
                })
    }

    protected fun isDownloadActive(downloaderId: Int) : Boolean {
        return downloadStates.get(downloaderId) != null
    }

    /**
     * Does nothing when no state exists for the id, so it can be called after removal or for an
     * unknown id.
     */
    protected fun setTaskRunning(downloaderId: Int, running: Boolean) {
        val state =  downloadStates.get(downloaderId)
        state?.let {

            LogUtils.logInfoForClass(javaClass, "[" + state.itineraryId + "] " + state.downloadType + " running=" + running)
            downloadTaskManager.markTaskUpdated(state.itineraryId, state.downloadType, running)
        }
    }

    /**
     * Requires the state to exist, because it reads itineraryId without a null check. Values
     * strictly between 0 and 100 are logged at debug level, while 0, 100 and the negative result
     * codes are logged at info level.
     */
    protected fun sendLoadingProgress(progress: Int, downloaderId: Int, optionalError: Throwable? = null) {

        val state = downloadStates.get(downloaderId);
        downloadTaskManager.updateProgress(state.itineraryId, state.downloadType, progress, optionalError)
        if (progress < 100 && progress > 0) {
            LogUtils.logDebugForClass(javaClass, "[" + downloaderId + "] itinerary#" + state.itineraryId + " task=" + state.downloadType + " " + progress + "%")
        } else {
            LogUtils.logInfoForClass(javaClass, "[" + downloaderId + "] itinerary#" + state.itineraryId + " task=" + state.downloadType + " " + progress + "%")
        }
    }

    /**
     * A missing DownloadTask extra ends the run with only a warning and no state, and missing ids
     * default to -1. The state must be stored before setTaskRunning, which needs it, and before
     * loadAssets, whose callbacks check isDownloadActive.
     */
    protected fun startDownloadFromIntent(intent: Intent, vararg typesOfAssets: String) {
        val downloadType = intent.getStringExtra("DownloadTask")
        val downloaderId=  intent.getIntExtra("DOWNLOADER_ID", -1)
        if (downloadType == null) {
            LogUtils.logWarning("DownloadTaskType = NULL!!!")
            return
        }
        val itineraryId= intent.getLongExtra("ITINERARY_ID", -1)

        downloadStates.put(downloaderId, DownloadState(downloadType, itineraryId))
        setTaskRunning(downloaderId, true)

        loadAssets(downloaderId, itineraryId, *typesOfAssets)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Marks every run still held in downloadStates as stopped; with no entries, the range
        // 0..-1 is empty.
        for (i in 0..downloadStates.size() - 1) {
            setTaskRunning(downloadStates.keyAt(i), false)
        }
        LogUtils.logInfoForClass(javaClass, "onDestroy")
        disposables.dispose()
        if (foreground){
            stopForeground(true)
            // Uses the same notification id that startForegroundNotification passes to
            // startForeground.
            notificationManager.cancel(99200)
        }
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)
        // Applies the same stop marking as onDestroy when the app's task is removed, but does not
        // dispose or leave foreground mode.
        for (i in 0..downloadStates.size() - 1) {
            setTaskRunning(downloadStates.keyAt(i), false)
        }
        LogUtils.logInfoForClass(javaClass, "onTaskRemoved")
    }

    protected fun startForegroundNotification(){
        val intent = systemNotificationHelper.buildDataRefreshNotification()
        startForeground( 99200, intent );
    }

    override fun onHandleIntent(intent: Intent?) {
        if(intent==null) return;
        // Overwrites any DOWNLOADER_ID extra with this subclass's id, which
        // startDownloadFromIntent reads back from the intent.
        intent.putExtra("DOWNLOADER_ID",downloaderId)
        // The FOREGROUND_KEY extra written by DownloadServiceStarter decides the mode; without it,
        // the current field value is kept.
        foreground = intent.getBooleanExtra("FOREGROUND_KEY", foreground)
        if(foreground)    startForegroundNotification()
    }


}
