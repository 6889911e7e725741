/*
 * Keeps the points of interest linked to an itinerary, and their downloadable assets, in step with
 * a freshly received list. updatePois is the main path: it removes stored POIs missing from the
 * new list together with their assets and files, then updates matching POIs through updatePoi and
 * computeAssetStatus or adds new ones through insertPoi. Its two change flags decide whether the
 * map asset download is reported as restarted and whether offline maps are started again. savePois
 * inserts a whole list without reconciling, and the get and fetch methods read the POIs linked to
 * an itinerary.
 */
package app.itinerary.sync

import android.text.TextUtils
import app.database.DatabaseManager
import app.inject.prefs.DownloadTaskManager
import app.inject.services.DownloadServiceStarter
import app.storage.files.deleteFile
import app.storage.files.getFileName
import app.util.ThreadLogger
import io.reactivex.Observable
import io.reactivex.Single
import java.sql.SQLException
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.assets.Asset
import galsatia.pgs.com.galsatia.model.location.PoiItinerary
import galsatia.pgs.com.galsatia.model.location.PointOfInterests
import galsatia.pgs.com.galsatia.rx.observables.AssetUpdateStatus
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import app.itinerary.sync.AssetHelper.deleteAssetWithFile

class PoiSyncManager(private val serviceStarter: DownloadServiceStarter, private val downloadTaskManager: DownloadTaskManager, private val db: DatabaseManager) {

    // Decides what has to be updated for the POI's asset and deletes a stale local file
    fun computeAssetStatus(asset: Asset, jsonPoi: PointOfInterests, removePoi: PointOfInterests): AssetUpdateStatus {
        // With no local file yet, a POI that now has a file URL needs its model and file updated;
        // without a URL nothing changes.
        if (asset.localPath.isNullOrEmpty()) {
            if (!jsonPoi.fileUrl.isNullOrEmpty()) {
                return AssetUpdateStatus.UPDATE_MODEL_AND_ASSETS_FILES
            }
        } else { //local file
            // Both lastUpdate values must be present; if either is missing, the timestamp check is
            // skipped and only the URL check below applies.
            if (!jsonPoi.lastUpdate.isNullOrEmpty() && !removePoi.lastUpdate.isNullOrEmpty()) { //there could be a possibility that is null
                if (jsonPoi.lastUpdate != removePoi.lastUpdate) {
                    // The stale file is removed and localPath is cleared only in memory; updatePoi
                    // persists the cleared path, because this status makes it save the asset.
                    deleteFile(asset.localPath)
                    LogUtils.logInfoForClass(PoiSyncManager::class.java,"Cleaned file: " + asset.localPath)
                    asset.localPath = null
                    return AssetUpdateStatus.UPDATE_MODEL_AND_ASSETS_FILES
                }
            }
            // A POI whose file URL was dropped loses its local file and gets UPDATE_MODEL, which
            // updatePoi does not count as an asset change. Equal timestamps with a URL still
            // present give NO_CHANGES even if the URL text differs.
            if (jsonPoi.fileUrl.isNullOrEmpty()) {
                if (!asset.localPath.isNullOrEmpty()) {
                    deleteFile(asset.localPath)
                    LogUtils.logInfoForClass(PoiSyncManager::class.java,"Cleaned file: " + asset.localPath)
                    asset.localPath = null
                    return AssetUpdateStatus.UPDATE_MODEL
                }
            }
        }
        return AssetUpdateStatus.NO_CHANGES
    }

    @Throws(SQLException::class)
    fun updatePoi(jsonPoi: PointOfInterests, removePoi: PointOfInterests): Pair<Boolean, Boolean> {
        // removePoi is the stored copy of the POI, so its id finds the existing asset; refresh
        // reloads the asset's columns before they are compared.
        var asset: Asset? = db.assetDao.findPoiAsset(removePoi.id)
        var updateAssetEnum = AssetUpdateStatus.NO_CHANGES
        var missingAssetCreated = false

        if (asset != null) {
            db.assetDao.refresh(asset)
            updateAssetEnum = computeAssetStatus(asset, jsonPoi, removePoi)
        } else if (!jsonPoi.fileUrl.isNullOrEmpty()) {
            asset = Asset()
            asset.poi = removePoi
            LogUtils.logWarningForClass(PoiSyncManager::class.java,"POI had no asset but it should have")
            missingAssetCreated = true
        }

        if (asset != null && (updateAssetEnum == AssetUpdateStatus.UPDATE_MODEL || updateAssetEnum == AssetUpdateStatus.UPDATE_MODEL_AND_ASSETS_FILES || missingAssetCreated)) {
            val fileUrl = jsonPoi.fileUrl
            asset.url = fileUrl

            // When the URL is now empty, url is cleared but fileName and type keep their old
            // values.
            if (!fileUrl.isNullOrEmpty()) {
                val fileName = getFileName(fileUrl)
                asset.fileName = fileName
                asset.type = getAssetFolder(fileName)
            }

            db.assetDao.createOrUpdate(asset)
            LogUtils.logInfoForClass(PoiSyncManager::class.java,"Update $asset")
        }

        // Coordinates are compared between the stored and incoming values before the incoming POI
        // is written over the stored row.
        val poiCoordinatesChanged = removePoi.latitude != jsonPoi.latitude || removePoi.longitude != jsonPoi.longitude
        val poiAssetsChanged = updateAssetEnum == AssetUpdateStatus.UPDATE_ASSETS_FILES || updateAssetEnum == AssetUpdateStatus.UPDATE_MODEL_AND_ASSETS_FILES

        db.pointOfInterestsDao.update(jsonPoi)
        if (!jsonPoi.equalsContent(removePoi)) {
            LogUtils.logInfoForClass(PoiSyncManager::class.java, "Updated POI: " + removePoi.toString())
        }

        // The first flag means asset files need downloading, the second that coordinates moved.
        return Pair(poiAssetsChanged || missingAssetCreated, poiCoordinatesChanged)
    }

    /**
     * Each POI is inserted as it passes, and the list is emitted once all inserts have run; a
     * failing insert ends the stream with that error.
     */
    fun savePois(itinerary: Itinerary, jsonPoiList: List<PointOfInterests>): Observable<List<PointOfInterests>> {
        return Observable.fromIterable(jsonPoiList)
                .doOnNext {
                   insertPoi(itinerary, it)
                }
                .toList()
                .toObservable()
    }

    fun insertPoi(itinerary: Itinerary, jsonPoi: PointOfInterests) {
        val poiItineraryDb = PoiItinerary()
        poiItineraryDb.setItinerary(itinerary)

        // A POI id that is already stored is linked as stored, and its fields are not overwritten
        // from the incoming copy.
        if (db.pointOfInterestsDao.idExists(jsonPoi.id)) {
            poiItineraryDb.poi = db.pointOfInterestsDao.queryForId(jsonPoi.id)
        } else {
            poiItineraryDb.poi = jsonPoi
            db.pointOfInterestsDao.createOrUpdate(jsonPoi)

            val fileUrl = jsonPoi.fileUrl
            if (!TextUtils.isEmpty(fileUrl)) {
                val asset = Asset()
                asset.url = fileUrl
                asset.poi = jsonPoi
                // A null file name aborts with IllegalStateException after the POI row has already
                // been created, so the link row is then not written.
                val fileName = getFileName(fileUrl) ?: run {
                    LogUtils.logThrowable(Exception("no filename and cant detect type"))
                    throw IllegalStateException("no filename and cant detect type")
                }
                asset.fileName = fileName
                asset.type = getAssetFolder(fileName)
                db.assetDao.createOrUpdate(asset)
                LogUtils.logInfoForClass(PoiSyncManager::class.java,"create $asset")
            } else {
                LogUtils.logInfoForClass(PoiSyncManager::class.java,"creating POI without asset")
            }

            db.pointOfInterestsDao.update(jsonPoi)
        }

        db.poiItineraryDao.create(poiItineraryDb)

        LogUtils.logInfoForClass(PoiSyncManager::class.java,"create $jsonPoi")

    }

    @Throws(SQLException::class)
    fun removePoiItinerary(poiId: Int, itineraryId: Long) {
        // When isPoiSingleUse is true the whole POI row is deleted; otherwise only this itinerary's
        // link row is removed.
        if (db.poiItineraryDao.isPoiSingleUse(poiId)) { //remove the POI itself
            db.pointOfInterestsDao.deleteById(poiId)
        } else {
            val deleteBuilder = db.poiItineraryDao.deleteBuilder()
            // Both conditions are needed so that only this itinerary's link to the POI is removed.
            deleteBuilder.where().eq("itinerary_id", itineraryId).and().eq("poi_id", poiId)
            deleteBuilder.delete()
        }
    }

    @Throws(SQLException::class)
    fun getPoisForItinerary(itineraryId: Long): List<PointOfInterests> {
        // Returns the POI objects as the link query loaded them, without the per-POI refresh that
        // fetchPoisForItinerary does.
        val poiItineraryConnection = db.poiItineraryDao.findPoiItinerariesByItinerary(itineraryId)

        return poiItineraryConnection.map {
            it.poi
        }
    }

    fun fetchPoisForItinerary(itineraryId: Long): Single<List<PointOfInterests>> {
        // The query and the refresh of each POI run only when the Single is subscribed, and an
        // SQLException ends it with an error.
        return Single.fromCallable {
            val poiItineraryConnection = db.poiItineraryDao.findPoiItinerariesByItinerary(itineraryId)

            val poiList = poiItineraryConnection.map {
                it.poi
            }

            poiList.forEach {
                db.pointOfInterestsDao.refresh(it)
            }

            return@fromCallable poiList
        }
    }

    fun getAssetFolder(fileName: String?): String? {
        // The suffix check is case-sensitive: "guide.pdf" gives POI_DOCS, while "guide.PDF" or
        // "photo.jpg" give POI_IMAGE; null or empty input is returned unchanged.
        if (!TextUtils.isEmpty(fileName)) {
            return when {
                fileName!!.endsWith(".pdf") -> "POI_DOCS"
                else -> "POI_IMAGE"
            }
        }
        return fileName
    }

    @Throws(SQLException::class)
    fun updatePois(itinerary: Itinerary, jsonPoiList: List<PointOfInterests>): Observable<List<PointOfInterests>> {
        // The stored list is read when the method is called, not on subscription, so an
        // SQLException here is thrown directly rather than emitted.
        val existingPois = getPoisForItinerary(itinerary.id!!)
        ThreadLogger.logForClass(PoiSyncManager::class.java,"Updating poi")
        // Membership uses PointOfInterests equality; each stored POI absent from the new list
        // loses its asset and file, then its link or its whole row.
        return Observable.fromIterable(existingPois)
                .filter { !jsonPoiList.contains(it) }
                .doOnNext {poisToDelete ->
                    val assetsToDelete = db.assetDao.findPoiAsset(poisToDelete.id)
                    if (assetsToDelete != null) {
                        db.assetDao.refresh(assetsToDelete)
                        db.assetDao.deleteAssetWithFile(assetsToDelete)
                        LogUtils.logInfoForClass(this.javaClass,"deleted $assetsToDelete")
                    }
                    removePoiItinerary(poisToDelete.id, itinerary.id)
                    LogUtils.logInfoForClass(this.javaClass,"deleted $poisToDelete")
                }
                .toList()
                .flatMap {
                    Observable.fromIterable(jsonPoiList)
                            .toList()
                            .doOnSuccess { jsonPois ->
                                var assetChanged = false
                                var coordinatesChanged = false

                                for (jsonPoi in jsonPois) {
                                    // indexOf uses the same equality as the filter, and the stored
                                    // element found is passed to updatePoi as removePoi.
                                    val removePosition = existingPois.indexOf(jsonPoi)

                                    if (removePosition != -1) {
                                        val removePoi = existingPois[removePosition]
                                        val assetsAndCoordinatesChanged = updatePoi(jsonPoi, removePoi)
                                        if (assetsAndCoordinatesChanged.first)
                                            assetChanged = true
                                        if (assetsAndCoordinatesChanged.second)
                                            coordinatesChanged = true
                                    } else {
                                        insertPoi(itinerary, jsonPoi)
                                        assetChanged = true //yes might not be true, but we take the worst option
                                        coordinatesChanged = true
                                    }
                                }

                                // The flags are set once any POI reports a change, so each call
                                // makes at most one download report and one offline maps start.
                                if (assetChanged) {
                                    downloadTaskManager.reportStart(itinerary.id, "mapAssets")
                                    LogUtils.logInfoForClass(this.javaClass,"Changes in assets, restarting map assets download.")
                                }

                                if (coordinatesChanged) {
                                    serviceStarter.startOfflineMapsForTask(itinerary.id)
                                    LogUtils.logInfoForClass(this.javaClass,"Changes in coordinates, restarting offline maps download.")
                                }
                            }
                }
                .toObservable()
    }
}
