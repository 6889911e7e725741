/*
 * Queues an itinerary's activity file assets for download through the AssetDownloader machinery,
 * or queues one asset when singleVideoId is set. loadAssets first clears the itinerary's files and
 * then picks the asset set based on whether the itinerary is active. It sorts each asset into the
 * per-downloader state lists and calls processTask, and addAsset does the same for a single asset.
 * Work is queued only while isDownloadActive holds for the given downloader id, and files are
 * stored in an activities subfolder of the map directory, named by asset type.
 */
package galsatia.pgs.com.galsatia.features.directories.dailyactivities.service

import android.text.TextUtils
import app.buttons.ActivityRepository
import app.buttons.ButtonRepository
import app.download.asset.AssetDownloader
import javax.inject.Inject
import galsatia.pgs.com.galsatia.components.services.downloaders.StartId
import galsatia.pgs.com.galsatia.model.assets.FileAsset

/**
 * Daily activities downloader. Downloads the activity assets of an itinerary, or a single asset
 * when one is set.
 */
class DailyActivitiesDownloadService(private val serviceId: Int = StartId.DAILY_ACTIVITIES_DOWNLOAD_SERVICE.value) : AssetDownloader() {

    @Inject
    internal lateinit var assetRepo: ActivityRepository

    override val downloaderId: Int get() = serviceId

    public override fun loadAssets(downloaderId: Int, itineraryId: Long, vararg typesOfAssets: String) {
        // This runs before either branch, so even a single-asset request first calls
        // deleteItineraryFiles for the whole itinerary.
        deleteItineraryFiles(itineraryId)

        // -1 means that no single asset was requested
        if (singleVideoId != -1L) {
            addAsset(downloaderId, singleVideoId)
            return
        }

        val fileAssets: Iterable<FileAsset>
        // An active itinerary gets every activity asset, while an inactive one gets the set
        // returned by getBackgroundAndActivityAssets.
        if (mainRepo.isItineraryActive(itineraryId)) {
            fileAssets = assetRepo.getAllActivityAssets(itineraryId)
        } else {
            fileAssets = assetRepo.getBackgroundAndActivityAssets(itineraryId)
        }

        // Prepare download data for every file.
        if (isDownloadActive(downloaderId)) {
            // The two lists are created lazily, so assets are appended to any entries that earlier
            // calls left in this downloader's state.
            var state = downloadStates[downloaderId]!!
            if (state.fileAssets == null) {
                state.fileAssets = ArrayList()
            }
            if (state.storedFiles == null) {
                state.storedFiles = ArrayList()
            }
            val fileAssetList = state.fileAssets
            if (fileAssetList != null) {
                val storedFileList = state.storedFiles
                if (storedFileList != null) {
                    // Assets with a null or empty localPath go to storedFiles, and all others go
                    // to fileAssets.
                    for (asset in fileAssets) {
                        if (TextUtils.isEmpty(asset.localPath)) {
                            storedFileList.add(asset)
                        } else {
                            fileAssetList.add(asset)
                        }
                    }
                }
            }
            processTask(downloaderId)
        }
    }

    override fun getItineraryPath(itineraryId: Long, assetType: String): String {
        // For itinerary 7 and asset type "image", this returns getMapDir(7) + "/activities/image".
        return internalFileUtils.getMapDir(itineraryId) + "/activities/" + assetType
    }

    override val taskType: String get() {
        return "activities"
    }

    override val assetRepository: ButtonRepository get() {
        return assetRepo
    }

    fun addAsset(downloaderId: Int, itineraryId: Long) {
        val fileAsset = assetRepo.getFileAsset(itineraryId)
        // The asset is fetched even when the download is inactive, but in that case it is dropped
        // and processTask is not called.
        if (isDownloadActive(downloaderId)) {
            var state = downloadStates[downloaderId]!!
            if (state.fileAssets == null) {
                state.fileAssets = ArrayList()
            }
            if (state.storedFiles == null) {
                state.storedFiles = ArrayList()
            }
            state.storedFiles?.add(fileAsset!!)
            processTask(downloaderId)
        }
    }

}
