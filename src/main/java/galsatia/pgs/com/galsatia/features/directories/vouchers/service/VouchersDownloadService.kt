/*
 * Builds the download queue for one itinerary's voucher assets and hands it to the inherited task
 * processing. loadAssets first deletes the itinerary's existing files. It then either queues a
 * single asset when singleVideoId is set, or sorts the repository's assets into the task's
 * storedFiles and fileAssets lists before calling processTask.
 */
package galsatia.pgs.com.galsatia.features.directories.vouchers.service

import android.text.TextUtils
import app.buttons.ButtonRepository
import app.buttons.VoucherRepository
import app.download.asset.AssetDownloader
import javax.inject.Inject
import galsatia.pgs.com.galsatia.components.services.downloaders.StartId

class VouchersDownloadService @JvmOverloads constructor(
    private val serviceId: Int = StartId.VOUCHERS_DOWNLOAD_SERVICE.value
) : AssetDownloader() {

    @Inject
    lateinit var assetRepo: VoucherRepository

    override val downloaderId: Int get() = serviceId

    /**
     * Example: assetType "images" resolves to the itinerary's map directory followed by
     * /vouchers/images.
     */
    override fun getItineraryPath(itineraryId: Long, assetType: String) =
        "${internalFileUtils.getMapDir(itineraryId)}/vouchers/$assetType"

    override val assetRepository: ButtonRepository get() = assetRepo

    override val taskType get() = "vouchers"

    override fun loadAssets(taskId: Int, itineraryId: Long, vararg typesOfAssets: String) {
        // Runs before the single-asset check, so both paths start after the itinerary's files are
        // deleted.
        deleteItineraryFiles(itineraryId)
        if (singleVideoId != -1L) {
            addSingleAsset(taskId, singleVideoId)
            return
        }

        // An active itinerary queues every voucher asset; otherwise only the assets the repository
        // returns from getAssetsWithBackground are queued.
        val assets = if (mainRepo.isItineraryActive(itineraryId))
            assetRepo.getAllAssets(itineraryId)
        else
            assetRepo.getAssetsWithBackground(itineraryId)

        if (isDownloadActive(taskId)) {
            val fileAssets = downloadStates[taskId].apply {
                if (fileAssets == null) fileAssets = ArrayList()
                if (storedFiles == null) storedFiles = ArrayList()
            }.fileAssets
            if (fileAssets != null) {
                val storedImages = downloadStates[taskId].storedFiles
                if (storedImages != null) {
                    assets
                        .forEach {
                            // Assets with a null or empty localPath go to storedFiles; all others
                            // go to fileAssets.
                            if (TextUtils.isEmpty(it.localPath))
                                storedImages.add(it)
                            else
                                fileAssets.add(it)
                        }
                }
            }
            processTask(taskId)
        }
    }

    /**
     * Looks up one asset by the given id and queues it in storedFiles; loadAssets passes
     * singleVideoId here.
     */
    fun addSingleAsset(taskId: Int, itineraryId: Long) {
        val asset = assetRepo.findAssetById(itineraryId)
        if (isDownloadActive(taskId)) {
            with(downloadStates[taskId]) {
                if (fileAssets == null) fileAssets = ArrayList()
                if (storedFiles == null) storedFiles = ArrayList()
            }
            downloadStates[taskId]?.storedFiles?.add(asset)
            processTask(taskId)
        }
    }

}
