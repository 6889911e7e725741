/*
 * Queues directory assets for download in the AssetDownloader flow. It queues either the single
 * asset picked by singleVideoId or every directory file of an itinerary. loadAssets calls
 * deleteItineraryFiles first, then fetches assets from the injected DirectoryRepository, sorts
 * them into the active task's fileAssets and storedFiles lists and hands the task to processTask.
 * getItineraryPath places files under the itinerary's map directory, in a directory/<assetType>
 * subfolder.
 */
package galsatia.pgs.com.galsatia.features.directories.directory.service

import android.text.TextUtils
import app.buttons.ButtonRepository
import app.buttons.DirectoryRepository
import app.download.asset.AssetDownloader
import javax.inject.Inject
import galsatia.pgs.com.galsatia.components.services.downloaders.StartId

class DirectoryDownloadService(override val downloaderId: Int = StartId.DIRECTORY_DOWNLOAD_SERVICE.value) : AssetDownloader() {

    @Inject
    internal lateinit var assetRepo: DirectoryRepository

    override fun loadAssets(taskId: Int, itineraryId: Long, vararg assetTypes: String) {
        deleteItineraryFiles(itineraryId)

        // A singleVideoId of -1 means no single asset was chosen, so the whole itinerary is
        // loaded: getAllFiles when the itinerary is active, getAllFilesWithBackground otherwise.
        if (singleVideoId != -1L) {
            addSingleAsset(taskId, singleVideoId)
        } else {
            val allAssets = if (mainRepo.isItineraryActive(itineraryId)) {
                assetRepo.getAllFiles(itineraryId)
            } else {
                assetRepo.getAllFilesWithBackground(itineraryId)
            }
            // If the task is not active, the fetched assets are dropped and processTask is not
            // called; the !! below assumes an active task has an entry in downloadStates.
            if (isDownloadActive(taskId)) {
                val state = downloadStates[taskId]!!
                if (state.fileAssets == null) {
                    state.fileAssets = ArrayList()
                }
                if (state.storedFiles == null) {
                    state.storedFiles = ArrayList()
                }
                // Both lists were created just above, so these let blocks always run; assets whose
                // localPath is null or empty go to storedFiles, all others to fileAssets.
                state.fileAssets?.let {
                    state.storedFiles?.let { storedFiles ->
                        allAssets.forEach { asset ->
                            if (TextUtils.isEmpty(asset.localPath)) {
                                storedFiles.add(asset)
                            } else {
                                it.add(asset)
                            }
                        }
                    }
                }
                processTask(taskId)
            }
        }
    }

    override fun getItineraryPath(itineraryId: Long, assetType: String): String {
        // Example: if getMapDir returns /maps/7 and assetType is video, the result is
        // /maps/7/directory/video.
        return "${internalFileUtils.getMapDir(itineraryId)}/directory/$assetType"
    }

    override val assetRepository: ButtonRepository
        get() = assetRepo

    override val taskType: String
        get() = "directory"

    /**
     * Uses the same null guarding as loadAssets, but only the one asset from getFileAsset is
     * appended, and it always goes to storedFiles.
     */
    fun addSingleAsset(taskId: Int, videoId: Long) {
        val asset = assetRepo.getFileAsset(videoId)
        if (isDownloadActive(taskId)) {
            val state = downloadStates[taskId]!!
            if (state.fileAssets == null) {
                state.fileAssets = ArrayList()
            }
            if (state.storedFiles == null) {
                state.storedFiles = ArrayList()
            }
            state.storedFiles?.add(asset)
            processTask(taskId)
        }
    }
}
