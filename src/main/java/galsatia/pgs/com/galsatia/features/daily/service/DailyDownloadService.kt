/*
 * Downloads the assets of a daily through the shared AssetDownloadService flow. Each intent is
 * tagged with the "brief" task and requests the "DAILY_IMAGE" and "DAILY_DOC" kinds, and
 * completion progress is reported only for brief downloads.
 */
package galsatia.pgs.com.galsatia.features.daily.service

import android.content.Intent
import app.download.asset.AssetDownloadService
import galsatia.pgs.com.galsatia.components.services.downloaders.StartId

class DailyDownloadService(override val downloaderId: Int = StartId.DAILY_DOWNLOAD_SERVICE.value) : AssetDownloadService() {


    override fun onDownloadComplete(index: Int) {
        val downloadState = downloadStates[index]
        // Downloads of any other type finish without reporting 100 percent progress.
        if (downloadState.downloadType == "brief") {
            sendLoadingProgress(100, index) // Notify only if daily brief was present
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        super.onHandleIntent(intent)
        // A null intent throws here. The tag is added after the superclass has handled the intent
        // and before the downloads start.
        intent!!.putExtra("DownloadTask", "brief")
        startDownloadFromIntent(intent, "DAILY_IMAGE", "DAILY_DOC")
    }

}
