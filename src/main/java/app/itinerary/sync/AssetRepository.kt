/*
 * Chooses and maintains the assets an itinerary needs offline, using DatabaseManager's DAOs and
 * AssetHelper. loadAssets picks the candidates for one type, and observeAssets repeats that over
 * several types. updateAsset swaps the asset of a type for a new URL and downloads it. In each
 * method the database work runs when the returned Single or Observable is subscribed, not when the
 * method is called.
 */
package app.itinerary.sync

import app.database.DatabaseManager
import app.storage.files.OfflineMapPaths
import app.storage.files.deleteFile
import app.storage.files.getFileName
import app.itinerary.sync.AssetHelper.deleteAssetWithFile
import io.reactivex.Observable
import io.reactivex.Single
import okhttp3.OkHttpClient
import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.assets.Asset
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class AssetRepository(
    private val database: DatabaseManager,
    galsatiaDatabase: GalsatiaDatabase,
    private val internalFileUtils: OfflineMapPaths,
    private val okHttpClient: OkHttpClient
) {


    /**
     * Never signals an error: a RuntimeException is logged and whatever was collected so far is
     * emitted, possibly an empty list. The list is copied before it is emitted.
     */
    fun loadAssets(itineraryId: Long, assetType: String): Single<List<Asset>> {
        return Single.create { emitter ->
            var pendingAssets: MutableList<Asset> = ArrayList()
            try {
                when (assetType) {
                    "POI_ICONS" -> {
                        // There is a single POI icon asset shared by all itineraries, so no
                        // itinerary id is passed.
                        database.assetDao.findPoiIconAsset()?.let { pendingAssets.add(it) } ?: run {
                            LogUtils.logWarning("POI ICONS asset not found")
                        }
                    }
                    "POI_DOCS", "POI_IMAGE" -> {
                        // Looks up one asset per POI linked to the itinerary; POIs with no asset
                        // or an empty URL are skipped.
                        for (poiItinerary in database.poiItineraryDao.findPoiItinerariesByItinerary(itineraryId)) {
                            poiItinerary.poi?.let { poi ->
                                database.assetDao.findPoiAsset(poi.id!!)?.let { asset ->
                                    if (!asset.url.isNullOrEmpty()) {
                                        pendingAssets.add(asset)
                                    }
                                }
                            }
                        }
                    }
                    else -> {
                        // The cast depends on the DAO returning a mutable list; a
                        // ClassCastException is caught below and gives an empty result.
                        pendingAssets = database.assetDao.findDownloadableAssets(itineraryId, assetType) as MutableList<Asset>
                    }
                }
            } catch (e: RuntimeException) {
                LogUtils.logThrowable(e)
            }

            emitter.onSuccess(ArrayList(pendingAssets))
        }
    }

    /**
     * Emits one list per requested type, with empty-URL assets removed; a type with no matches
     * still gives an empty list. flatMap does not promise the lists arrive in argument order.
     */
    fun observeAssets(itineraryId: Long, vararg typesOfAsset: String): Observable<List<Asset>> {
        return Observable.fromIterable(typesOfAsset.toList())
                .flatMap { typeOfAsset ->
                    this.loadAssets(itineraryId, typeOfAsset)
                            .toObservable()
                            .flatMap { Observable.fromIterable(it) }
                            .filter { !it.url.isNullOrEmpty() }
                            .toList().toObservable()
                }
    }

    /**
     * With exactly one existing row, only its file is deleted and the row is reused. With zero or
     * several rows, for example three, every row and file is deleted and, for a non-null url, one
     * new asset is created and downloaded.
     */
    fun updateAsset(url: String?, itinerary: Itinerary, assetType: String): Single<Asset> = Single.just(assetType)
            .flatMap {
                val filteredAssets = database.assetDao.findAssetsByType(itinerary.id!!, assetType)
                // Only null is an error; an empty list goes to the delete-all branch and leads to
                // a new asset.
                if (filteredAssets == null) {
                    LogUtils.logThrowable(Exception("No such asset"))
                    return@flatMap Single.error<Asset>(IllegalStateException("No such asset"))
                }
                var asset: Asset?
                run {
                    when {
                        filteredAssets.size == 1 -> {
                            asset = filteredAssets[0]
                            if (asset!!.localPath.isNullOrEmpty().not()) {
                                deleteFile(asset!!.localPath!!)
                                LogUtils.logInfoForClass(this@AssetRepository.javaClass, "removed file ${asset!!.localPath}")
                            }
                        }
                        else -> {
                            filteredAssets.forEach {
                                database.assetDao.deleteAssetWithFile(it)
                                LogUtils.logInfoForClass(this@AssetRepository.javaClass, "removed $it")
                            }
                            asset = null
                        }
                    }
                }
                when {
                    // A null url means removal: the selected asset is deleted and an empty Asset()
                    // is emitted.
                    url == null -> {
                        database.assetDao.delete(asset).run { Single.just(Asset()) }
                    }
                    else -> {
                        if (asset == null) {
                            asset = Asset()
                            asset!!.type = assetType
                            asset!!.itinerary = itinerary
                            asset!!.fileName = getFileName(url)
                            asset!!.url = url
                            LogUtils.logInfoForClass(this@AssetRepository.javaClass, "created new $asset")
                        } else {
                            // Cleared because its file was deleted above.
                            asset!!.localPath = null
                            asset!!.fileName = getFileName(url)
                            asset!!.url = url
                        }
                        database.assetDao.run {
                            createOrUpdate(asset)
                            LogUtils.logInfoForClass(this@AssetRepository.javaClass, "updated $asset")
                        }
                        // Emits the asset once downloaded; an IOException fails the Single, but
                        // the row saved above keeps the new url.
                        return@flatMap AssetHelper.downloadAssetWithResult(internalFileUtils, database.assetDao, okHttpClient, asset!!).map { it.first }
                    }
                }
            }
}
