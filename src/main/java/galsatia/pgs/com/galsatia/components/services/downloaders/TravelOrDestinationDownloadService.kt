/*
 * Asset download service for travel and destination documents. onHandleIntent turns the
 * DOWNLOADER_MODE extra into a download type and a document category, then starts the download.
 * onDownloadComplete then reports 100 when the download had assets or matching documents already
 * exist, and -1 otherwise.
 */
package galsatia.pgs.com.galsatia.components.services.downloaders

import android.content.Intent
import app.download.asset.AssetDownloadService
import java.sql.SQLException
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class TravelOrDestinationDownloadService(override val downloaderId: Int = StartId.TRAVEL_OR_DESTINATION_DOWNLOAD_SERVICE.value) : AssetDownloadService() {

    override fun onDownloadComplete(notificationId: Int) {
        // Only states whose type is "travel" or "destination" are finished here; all others get no
        // final report.
        if (downloadStates[notificationId].downloadType == "travel" || downloadStates[notificationId].downloadType == "destination") {
            val travelSimpleAssets = downloadStates[notificationId].allAssets!!
            if (travelSimpleAssets.size > 0) {
                sendLoadingProgress(100, notificationId)
            } else {
                // Stays false when the document query throws, so a database error reports -1 as if
                // no documents existed.
                var available = false
                try {
                    val documentType = if (downloadStates[notificationId].downloadType == "travel") "TRAVEL_DOC" else "DESTINATION_DOC"
                    val documents = db.documentDao.getDocumentsByCategory(downloadStates[notificationId].itineraryId, documentType)
                    available = documents.isNotEmpty()
                } catch (e: SQLException) {
                    LogUtils.logThrowable(e)
                }

                if (available) {
                    sendLoadingProgress(100, notificationId)
                } else {
                    sendLoadingProgress(-1, notificationId)
                }
            }
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        super.onHandleIntent(intent)
        // Runs after the superclass has handled the intent; a missing or unknown mode starts
        // nothing.
        val mode = intent!!.getStringExtra("DOWNLOADER_MODE")
        if (mode != null) {
            when (mode) {
                "TRAVEL_MODE" -> {
                    intent.putExtra("DownloadTask", "travel")
                    startDownloadFromIntent(intent, "TRAVEL_DOC")
                }
                "DESTINATION_MODE" -> {
                    intent.putExtra("DownloadTask", "destination")
                    startDownloadFromIntent(intent, "DESTINATION_DOC")
                }
            }
        }
    }
}
