/*
 * Keeps the stored documents and file assets of one itinerary category matched to a fetched
 * document list, and reports download tasks through DownloadTaskManager. createDocuments stores
 * each incoming document with a fresh asset. replaceDocuments first deletes stored documents
 * missing from the list, then updates the ones that match and saves the new ones. Asset rows are
 * written before the documents that point to them, and an update uses lastUpdate to decide whether
 * the downloaded file is dropped and the category task restarted. The per-document work runs in
 * doOnNext inside RxJava chains, so the saves happen only when the returned Single is subscribed.
 */
package app.itinerary.sync

import android.text.TextUtils
import app.database.DatabaseManager
import app.inject.prefs.DownloadTaskManager
import app.storage.files.deleteFile
import app.storage.files.getFileName
import app.util.ThreadLogger
import io.reactivex.Observable
import io.reactivex.Single
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.assets.Asset
import galsatia.pgs.com.galsatia.model.assets.Document
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import app.itinerary.sync.AssetHelper.deleteAssetWithFile

class DocumentSync(val db: DatabaseManager,
                   val downloadTaskManager: DownloadTaskManager) {

  //Set the category as empty when there are no documents
  private fun markEmptyCategory(itineraryId: Long, category: String, jsonDocuments: List<Document>) {
    if (jsonDocuments.isEmpty()) {
      // Category "DESTINATION_DOC" maps to task "destination"; any other value, "TRAVEL_DOC"
      // included, maps to "travel".
      val taskType = if (category == "DESTINATION_DOC") "destination" else "travel"
      downloadTaskManager.reportError(itineraryId, taskType)
      LogUtils.logInfoForClass(DocumentSync::class.java, "Set $category as empty")
    }
  }

  private fun saveNewDocument(itinerary: Itinerary, jsonDocument: Document, category: String) {
    val asset = Asset()
    asset.itinerary = itinerary
    asset.fileName = getFileName(jsonDocument.url)
    asset.url = jsonDocument.url
    asset.type = category

    // The asset takes its file name from the document URL and is stored first, so the document is
    // then saved with that asset attached.
    db.assetDao.createOrUpdate(asset)
    LogUtils.logInfoForClass(DocumentSync::class.java, "Created $asset")

    jsonDocument.asset = asset
    jsonDocument.itinerary = itinerary
    jsonDocument.category = category
    db.documentDao.createOrUpdate(jsonDocument)
    LogUtils.logInfoForClass(DocumentSync::class.java, "Created $jsonDocument")
  }

  fun createDocuments(itinerary: Itinerary, jsonDocuments: List<Document>, category: String): Single<List<Document>> {
    ThreadLogger.logForClass(DocumentSync::class.java, "Creating documents")
    // The id is unwrapped at call time, so a null id throws before anything is saved. The empty
    // check also runs at call time, while the saves in doOnNext run only on subscription.
    val itineraryId = itinerary.id!!
    markEmptyCategory(itineraryId, category, jsonDocuments)
    return Observable.fromIterable(jsonDocuments)
        .doOnNext { saveNewDocument(itinerary, it, category) }
        .toList()
  }

  //Returns true when the local file is missing or has been removed, so the download has to run again
  private fun removeStaleFile(asset: Asset, jsonDocument: Document, documentDb: Document): Boolean {
    // Trace with a local path set: incoming lastUpdate "B" against stored "A" deletes the file and
    // returns true, and equal values return false. An empty incoming lastUpdate deletes the file
    // only if the stored one is set. The cleared localPath is persisted by the caller's
    // createOrUpdate.
    if (!TextUtils.isEmpty(asset.localPath)) {
      if (!TextUtils.isEmpty(jsonDocument.lastUpdate)) {
        if (jsonDocument.lastUpdate != documentDb.lastUpdate) {
          deleteFile(asset.localPath)
          LogUtils.logInfoForClass(DocumentSync::class.java, "Cleaned file ${asset.localPath}")
          asset.localPath = null
          return true
        } else {
          return false
        }
      } else {
        if (!TextUtils.isEmpty(documentDb.lastUpdate)) {
          deleteFile(asset.localPath)
          LogUtils.logInfoForClass(DocumentSync::class.java, "Cleaned file ${asset.localPath}")
          asset.localPath = null
          return true
        } else {
          return false
        }
      }
    }

    return true
  }

  private fun restartTask(itineraryId: Long?, category: String) {
    downloadTaskManager.reportStart(itineraryId!!,
        if (category == "DESTINATION_DOC") "destination" else "travel")

    LogUtils.logInfoForClass(DocumentSync::class.java, "restarted $category task")
  }

  private fun updateDocument(itineraryId: Long?, jsonDocument: Document, documentDb: Document) {
    var asset: Asset? = documentDb.asset
    var restart = true

    if (asset != null) {
      db.assetDao.refresh(asset)

      // With no downloaded file and no incoming URL there is nothing to fetch, so there is no
      // restart; otherwise the stale-file check decides.
      restart = if (asset.localPath == null && TextUtils.isEmpty(jsonDocument.url)) {
        false
      } else {
        removeStaleFile(asset, jsonDocument, documentDb)
      }
    } else {
      LogUtils.logWarningForClass(DocumentSync::class.java, "Document had no asset")
      // A missing asset is rebuilt from the stored document's itinerary and category, and restart
      // stays true so its file is fetched.
      asset = Asset()
      asset.itinerary = documentDb.itinerary
      asset.type = documentDb.category
    }

    asset!!.url = jsonDocument.url
    asset.fileName = getFileName(jsonDocument.url)
    db.assetDao.createOrUpdate(asset)

    // Itinerary and category come from the stored row, not the incoming document, so an update
    // never moves a document to another category.
    jsonDocument.itinerary = documentDb.itinerary
    jsonDocument.asset = asset
    jsonDocument.category = documentDb.category
    db.documentDao.update(jsonDocument)

    if (restart) {
      restartTask(itineraryId, documentDb.category)
    }
  }

  fun replaceDocuments(itinerary: Itinerary, jsonDocuments: List<Document>, category: String): Single<List<Document>> {
    val itineraryId = itinerary.id!!
    // Example: stored A, B, C and incoming B, D deletes A and C with their assets and files,
    // updates B and saves D. Matching uses Document equality through contains and indexOf.
    return db.documentDao.getDocumentsSingle(itineraryId, category)
        .flatMap { documentsRemote ->
          Observable.fromIterable(documentsRemote)
              .filter { jsonDocuments.contains(it).not() }
              .doOnNext {
                val asset = it.asset

                if (asset != null) {
                  db.assetDao.refresh(asset)
                  db.assetDao.deleteAssetWithFile(asset)
                }
                
                db.documentDao.delete(it)
              }
              .toList()
              .flatMap { documentsDelete ->
                val currentDocuments = ArrayList(documentsRemote)
                // The survivors are stored documents that the incoming list kept. If none survive,
                // reportError is called even when new documents follow, and each new document then
                // calls restartTask after it.
                currentDocuments.removeAll(documentsDelete)

                if (currentDocuments.isEmpty()) {
                  // Here the mapping is reversed: any category other than "TRAVEL_DOC" maps to
                  // "destination".
                  val taskType = if (category == "TRAVEL_DOC") "travel" else "destination"
                  downloadTaskManager.reportError(itinerary.id!!, taskType)
                }

                Observable.fromIterable(jsonDocuments)
                    .doOnNext {
                      // indexOf pairs each incoming document with its stored row; -1 means the
                      // document is new.
                      val index = documentsRemote.indexOf(it)

                      if (index != -1) {
                        updateDocument(itinerary.id, it, documentsRemote[index])
                      } else {
                        saveNewDocument(itinerary, it, category)
                        // Each new document restarts the category task, so two new documents call
                        // reportStart twice.
                        restartTask(itinerary.id, category)
                      }
                    }.toList()
              }
        }
  }
}
