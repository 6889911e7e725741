/*
 * Runs journal image downloads through the inherited asset download flow, marking each intent as a
 * journal task.
 */
package galsatia.pgs.com.galsatia.features.journals.service

import android.content.Intent
import app.download.asset.AssetDownloadService
import galsatia.pgs.com.galsatia.components.services.downloaders.StartId

class JournalDownloadService(override val downloaderId: Int = StartId.JOURNAL_DOWNLOAD_SERVICE.value) :
    AssetDownloadService() {

    override fun onDownloadComplete(index: Int) {
        // Only downloads typed "journal" report 100 progress on completion; other types report
        // nothing here.
        if (downloadStates[index].downloadType == "journal")
            sendLoadingProgress(100, index)
    }

    override fun onHandleIntent(intent: Intent?) {
        super.onHandleIntent(intent)

        intent!!.putExtra("DownloadTask", "journal")
        startDownloadFromIntent(intent, "JOURNAL_IMAGE")
    }

}
