/*
 * Downloads a task's file assets one by one over HTTP into per-itinerary directories and reports
 * numeric progress codes for the task. onHandleIntent tags the intent with taskType and passes it
 * to startDownloadFromIntent. processTask then sends a task with stored files to finishDownload
 * and one without files to onDownloadComplete. finishDownload calls downloadAsset for each asset,
 * saves the new local path through assetRepository and advances the percentage through
 * onAssetDownloaded. The per-service entry in downloadStates is shared by these methods:
 * downloadAsset sets its error and flags, and finishDownload reads them to choose the final code
 * and then removes the entry.
 */
package app.download.asset

import android.content.Intent
import app.buttons.ButtonRepository
import app.itinerary.sync.AssetHelper
import app.network.connectivity.NetworkMonitor
import app.storage.files.deleteFile
import app.storage.files.ensureDirectory
import app.storage.files.getFileName
import app.storage.files.listFiles
import io.reactivex.functions.Consumer
import java.io.File
import okhttp3.Request
import okio.buffer
import okio.sink
import galsatia.pgs.com.galsatia.components.repository.main.MainRepository
import galsatia.pgs.com.galsatia.model.assets.FileAsset
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

abstract class AssetDownloader : AssetDownloadService() {

    lateinit var mainRepo: MainRepository

    /**
     * Receives each downloaded asset with its new local path, and deleteItineraryFiles queries it
     * by file path.
     */
    protected abstract val assetRepository: ButtonRepository

    protected abstract val taskType: String

    /**
     * Must return the directory for one asset type of an itinerary. downloadAsset writes into it,
     * and deleteItineraryFiles scans three type directories built from it.
     */
    protected abstract fun getItineraryPath(itineraryId: Long, assetType: String): String

    /**
     * Holds the number from the single-video intent extra, or -1 when the extra is absent; a
     * non-numeric extra makes toLong throw.
     */
    var singleVideoId: Long = -1
        private set

    override fun onAssetDownloaded(serviceId: Int) {
        val downloadState = downloadStates[serviceId]
        downloadState.progress += 1
        val storedFiles = downloadState.storedFiles
        if (storedFiles != null) {
            // Progress is the share of stored files done so far: with 4 stored files the third
            // call sends 3 / 4 * 100 = 75. Assets skipped for already having a local path are not
            // counted, so the last value before the final 100 can stay below 100.
            sendLoadingProgress((downloadState.progress.toFloat() / storedFiles.size.toFloat() * 100).toInt(), serviceId)
        }
    }

    override fun finishDownload(serviceId: Int) {
        val downloadState = downloadStates[serviceId]
        // A task with no stored files ends at once with code -1 and writes no finishing log line.
        if ((downloadState.storedFiles?.size ?: 0) == 0) {
            sendLoadingProgress(-1, serviceId)
            setTaskRunning(serviceId, false)
            downloadStates.remove(serviceId)
            return
        }
        var isError = false
        // Each asset is attempted even after an earlier one fails, and any failure marks the task
        // as finished with error.
        downloadState.storedFiles?.forEach {
            // An asset that already has a local path is logged and skipped, and it counts neither
            // as an error nor as progress.
            if (it.localPath.isNotEmpty()) {
                LogUtils.logThrowable(Exception("FileAsset should not have local path"))
                return@forEach
            }
            val file = downloadAsset(serviceId, downloadState.itineraryId, it)
            if (file != null) {
                // The path is set on the asset before updateFileAsset, so the repository receives
                // the downloaded location.
                it.localPath = file.absolutePath
                assetRepository.updateFileAsset(it)
                onAssetDownloaded(serviceId)
            } else {
                isError = true
            }
        }

        when {
            isError -> LogUtils.logInfoForClass(javaClass, "Downloading assets finished with error")
            else -> LogUtils.logInfoForClass(javaClass, "Downloading assets finished successfully")
        }

        when {
            // Failure codes are -3 when a write ran out of space, -4 for a network error and -2
            // otherwise; out of space wins when both flags are set. Success sends 100.
            isError -> when {
                downloadState.outOfSpace -> sendLoadingProgress(-3, serviceId, downloadState.error)
                downloadState.connectionError -> sendLoadingProgress(-4, serviceId, downloadState.error)
                else -> sendLoadingProgress(-2, serviceId, downloadState.error)
            }
            else -> sendLoadingProgress(100, serviceId, downloadState.error)
        }
        // The empty path and the completed path both end by clearing the running flag and dropping
        // the task's state entry.
        setTaskRunning(serviceId, false)
        downloadStates.remove(serviceId)
    }

    override fun onDownloadComplete(serviceId: Int) {
        val downloadType = downloadStates[serviceId].downloadType
        // Only a state whose downloadType equals this downloader's taskType gets a 100 here; other
        // types get no report.
        if (downloadType == taskType) {
            sendLoadingProgress(100, serviceId)
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        super.onHandleIntent(intent)
        intent?.let {
            // The extra is added after super.onHandleIntent returns, so only
            // startDownloadFromIntent sees the task type.
            it.putExtra("DownloadTask", taskType)
            singleVideoId = it.getStringExtra("DOWNLOADD_SINGLE_VIDEO")?.toLong()
                    ?: -1
            startDownloadFromIntent(it)
        }
    }

    /**
     * Deletes stored files of the given itinerary whose file asset lookup fails.
     */
    fun deleteItineraryFiles(itineraryId: Long) {
        //delete files
        val buttonFiles = listFiles(getItineraryPath(itineraryId, "BUTTON_ATTACHMENT_FILE"))
        val videoFiles = listFiles(getItineraryPath(itineraryId, "VIDEO"))
        val backgroundFiles = listFiles(getItineraryPath(itineraryId, "BACKGROUND_IMAGE"))
        val assets = buttonFiles + videoFiles + backgroundFiles
        // The subscription handles only a failed lookup: a successful lookup keeps the file, and
        // an error deletes it through DownloadErrorConsumer.
        assets.forEach { file ->
            assetRepository.fetchFileAssetByPath(file.path).subscribe(Consumer { }, DownloadErrorConsumer(file))
        }
    }

    private class DownloadErrorConsumer(private val file: File) : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            deleteFile(file.path)
        }
    }

    /**
     * Downloads the stored files of the task, or checks completion when there are none.
     */
    fun processTask(serviceId: Int) {
        // Inactive tasks are ignored and no progress is sent for them.
        if(!isDownloadActive(serviceId))
            return
        if (downloadStates[serviceId].storedFiles?.isEmpty()?.not() == true) {
            finishDownload(serviceId)
        } else {
            onDownloadComplete(serviceId)
        }
    }

    private fun downloadAsset(serviceId: Int, itineraryId: Long, asset: FileAsset): File? {
        try {
            // An expired link fails the asset before any file is created and without setting the
            // task's error, so finishDownload reports -2 with whatever error was stored earlier.
            if (AssetHelper.isLinkExpired(asset.url)) {
                return null
            }
            val path = getItineraryPath(itineraryId, asset.type)
            val dir = File(path)
            ensureDirectory(dir)
            val fileName: String? = getFileName(asset.url)
            if (fileName == null) {
                LogUtils.logWarning("Filename is NULL!!! ServiceId = [$serviceId], ItineraryId = [$itineraryId]")
                return null
            }
            val file = File(dir, fileName)
            // An existing file is reused, and okio's sink truncates it, so the new body replaces
            // the old contents.
            if (!file.exists()) {
                if (!file.createNewFile()) {
                    LogUtils.logThrowable(Exception("Can't create ${file.absolutePath}. ServiceId = [$serviceId], ItineraryId = [$itineraryId]"))
                    return null
                }
            }

            val request = Request.Builder().url(asset.url).build()
            val response = okHttpClient.newCall(request).execute()

            // Only a successful response with a body is written. Otherwise the status code becomes
            // the task error and the response is closed.
            if (response.body() != null && response.isSuccessful) {
                val sink = file.sink().buffer()
                sink.writeAll(response.body()!!.source())
                sink.close()
                return file
            } else {
                downloadStates[serviceId].error = Exception("response not successful, code: ${response.code()}")
                LogUtils.logThrowable(Exception(response.toString()))
                response.close()
            }
        } catch (e: Exception) {
            val downloadState = downloadStates[serviceId]
            downloadState.error = e
            when {
                // Network errors are checked first, so an exception matching both cases counts
                // only as a connection error. Out of space is detected only by this exact message
                // text.
                NetworkMonitor.isNetworkError(e) -> {
                    downloadState.connectionError = true
                    LogUtils.logWarningForClass(javaClass, "Connection error")
                }
                e.message != null && e.message == "write failed: ENOSPC (No space left on device)" -> {
                    downloadState.outOfSpace = true
                    LogUtils.logWarningForClass(javaClass, "Out of space error")
                }
            }
            LogUtils.logErrorForClass(javaClass, "Error download $asset")
            LogUtils.logThrowable(e)
        }
        // Every path that does not return the written file ends here with null, and finishDownload
        // counts that as a failed asset.
        return null
    }
}
