package galsatia.pgs.com.galsatia.features.maps.service

import android.content.Intent
import app.download.asset.AssetDownloadService
import app.download.asset.AssetDownloadService.DownloadState
import galsatia.pgs.com.galsatia.components.services.downloaders.StartId

/**
 * Downloads assets required for [MapActivity], currently assets for locations and points of interest.
 *
 * Is extending [AssetDownloadService], enables map assets download.
 *
 * @param startId optional identifier for this downloader,
 * defaults to [StartId.MAP_ASSETS_DOWNLOAD_SERVICE] value
 */
class MapAssetsDownloadService(
    startId: Int = StartId.MAP_ASSETS_DOWNLOAD_SERVICE.value
) : AssetDownloadService() {

    /**
     * @return This instance [startId]
     */
    override val downloaderId = startId

    override fun onHandleIntent(intent: Intent?) {
        super.onHandleIntent(intent)
        // The "mapAssets" tag is added after super.onHandleIntent, so the intent passed to
        // startDownloadFromIntent carries it.
        intent!!.putExtra("DownloadTask", "mapAssets")

        startDownloadFromIntent(
            intent,
            "LOCATION_DOCS",
            "POI_DOCS",
            "POI_IMAGE"
        )
    }

    /**
     * Runs with the download id as receiver. Only downloads typed "mapAssets" report progress
     * here.
     */
    override fun onDownloadComplete(downloaderId: Int) = downloaderId.run {
        if ((downloadStates[this] as DownloadState).downloadType == "mapAssets") {
            when {
                // Reports 100 when this download has at least one asset, and -1 when its asset
                // list is empty.
                downloadStates[this].allAssets!!.size > 0 -> sendLoadingProgress(100, this)
                else -> sendLoadingProgress(-1, this)
            }
        }
    }
}
