/*
 * Keeps asset rows and their downloaded files consistent. getAssetFile works out the target file
 * from the asset's type and owner. downloadAsset and downloadFile fetch the URL into that file
 * with OkHttp, and downloadAndUpdateAsset or downloadAssetWithResult save the file's absolute path
 * in localPath. Changing or deleting an asset also removes its old local file. Whether a signed
 * link has expired is read separately from its "Expires" query parameter.
 */
package app.itinerary.sync

import android.net.Uri
import app.data.dao.AssetDao
import app.storage.files.OfflineMapPaths
import app.storage.files.deleteFile
import app.storage.files.ensureDirectory
import app.storage.files.getFileName
import io.reactivex.Single
import io.reactivex.functions.Function3
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.buffer
import okio.sink
import org.joda.time.DateTime
import java.io.File
import java.io.IOException
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.assets.Asset
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

object AssetHelper {

    /**
     * Combines three asset sources, for example in Single.zip, into one mutable list that keeps
     * the argument order.
     */
    fun assetTripleToList() = Function3<Asset, Asset, Asset, List<Asset>> { asset, asset2, asset3 -> arrayListOf(asset, asset2, asset3) }

    /**
     * Saves a new asset whose file name comes from the URL; localPath is not set here, only after
     * a download.
     */
    fun AssetDao.createAsset(fileUrl: String, itinerary: Itinerary, type: String): Asset {
        val asset = Asset()
        asset.type = type
        asset.url = fileUrl
        asset.itinerary = itinerary
        asset.fileName = getFileName(fileUrl)
        create(asset)
        LogUtils.logInfoForClass(Asset::class.java, "Created $asset")
        return asset
    }

    /**
     * Deletes the local file first when localPath is non-empty, then the row, and returns the
     * DAO's delete count.
     */
    fun AssetDao.deleteAssetWithFile(asset: Asset): Int {
        if (asset.localPath.isNullOrEmpty().not()) {
            deleteFile(asset.localPath!!)
        }
        return delete(asset)
    }

    fun getAssetFile(internalFileUtils: OfflineMapPaths, assetDao: AssetDao, asset: Asset): File? {
        // All POI icons share one directory. POI and overlay types add the type and the asset id.
        // Itinerary background and logo images use only the type, so a new image of that type goes
        // into the previous one's directory.
        val path = when (asset.type) {
            "POI_ICONS" -> {
                internalFileUtils.getPoiIconDir()
            }
            "POI_IMAGE", "POI_DOCS" -> {
                internalFileUtils.getPoiDir(asset.poi!!.id!!) + "/${asset.type}/${asset.id}"
            }
            "OVERLAY_IMG" -> {
                internalFileUtils.getMapDir(asset.inspiration!!.id!!) + "/${asset.type}/${asset.id}"
            }
            "ITINERARY_BACKGROUND_IMAGE", "ITINERARY_LOGO_IMAGE" -> {
                // An itinerary-owned asset with no itinerary has nowhere to be written, so null is
                // returned.
                if (asset.itinerary == null) {
                    return null
                }
                internalFileUtils.getMapDir(asset.itinerary!!.id!!) + "/${asset.type}"
            }
            else -> {
                if (asset.itinerary == null) {
                    return null
                }
                internalFileUtils.getMapDir(asset.itinerary!!.id!!) + "/${asset.type}/${asset.id}"
            }
        }
        when {
            // A missing file name is rebuilt from the URL and saved, so later calls find it
            // already set.
            path.isEmpty() -> {
                LogUtils.logThrowable(Exception("Asset path is empty"))
                return null
            }
            asset.fileName.isNullOrEmpty() && asset.url.isNullOrEmpty() -> {
                LogUtils.logThrowable(Exception("Asset file name is null but URL is also a null"))
                return null
            }
            asset.fileName.isNullOrEmpty() -> {
                val fileName = getFileName(asset.url!!)
                if (fileName.isNullOrEmpty()) {
                    LogUtils.logThrowable(Exception("Asset filename was null and can't recreate it from URL"))
                    return null
                }
                asset.fileName = fileName
                assetDao.update(asset)
            }
        }
        val dir = File(path)
        ensureDirectory(dir)
        // FLIGHT_MAP assets always use the fixed name mapImageName1 instead of their own file
        // name.
        val name = if (asset.type == "FLIGHT_MAP") internalFileUtils.mapImageName1 else asset.fileName!!
        return File(dir, name)
    }

    /**
     * Runs the request synchronously on the calling thread. It returns null when the body is
     * missing or the status is not successful; otherwise it streams the whole body into
     * downloadedFile and returns that file.
     */
    fun downloadFile(okHttpClient: OkHttpClient, url: String, downloadedFile: File) = Request.Builder().run {
        url(url)
        val response = okHttpClient.newCall(build()).execute()
        response.body()?.let { body ->
            if (!response.isSuccessful) {
                response.close()
                return@run null
            }
            downloadedFile.sink().buffer().run {
                writeAll(body.source())
                close()
            }
        } ?: run {
            response.close()
            return@run null
        }
        downloadedFile
    }

    /**
     * Throws IOException when no target file can be found; an existing file is reused and
     * overwritten.
     */
    fun downloadAsset(internalFileUtils: OfflineMapPaths, assetDao: AssetDao, okHttpClient: OkHttpClient, asset: Asset): File? =
            (getAssetFile(internalFileUtils, assetDao, asset) ?: throw IOException("Wrong path ot filename"))
                    .also { if (it.exists().not()) it.createNewFile() }
                    .let { downloadFile(okHttpClient, asset.url!!, it) }

    /**
     * Returns true whenever no IOException escapes, even when downloadFile returns null, in which
     * case localPath is saved as null.
     */
    fun downloadAndUpdateAsset(fileUtils: OfflineMapPaths, assetDao: AssetDao, okHttpClient: OkHttpClient, asset: Asset): Boolean {
        return try {
            downloadAsset(fileUtils, assetDao, okHttpClient, asset)
                    .also {
                        asset.localPath = it?.absolutePath
                        assetDao.update(asset)
                    }
                    .run { true }
        } catch (ioEx: IOException) {
            LogUtils.logThrowable(ioEx)
            false
        }
    }

    /**
     * The download runs when this is called, not on subscription. An asset with no URL gives a
     * pair with an empty-path File and is not saved; an IOException becomes an error Single.
     */
    fun downloadAssetWithResult(internalFileUtils: OfflineMapPaths, assetDao: AssetDao, okHttpClient: OkHttpClient, asset: Asset): Single<Pair<Asset, File?>> {
        if (asset.url.isNullOrEmpty()) {
            LogUtils.logWarningForClass(AssetRepository::class.java, "Asset Url is empty")
            return Single.just(asset to File(""))
        }
        return try {
            downloadAsset(internalFileUtils, assetDao, okHttpClient, asset)
                    .let {
                        asset.localPath = it?.absolutePath
                        assetDao.update(asset)
                        Single.just(asset to it)
                    }
        } catch (e: IOException) {
            LogUtils.logThrowable(e)
            Single.error(e)
        }
    }

    /**
     * "Expires" is read as Unix seconds and compared with the current seconds: Expires=1000 at
     * 1500 is expired, at 900 it is not. A missing or non-numeric value counts as not expired.
     */
    fun isLinkExpired(url: String): Boolean = Uri.parse(url).getQueryParameter("Expires")
            ?.toLongOrNull()
            ?.let { expires ->
                val current = DateTime.now().millis.div(1000)
                if (expires < current) {
                    LogUtils.logThrowable(Exception("Link expired $url, current time: $current"))
                    return true
                }
                return false
            }
            ?: false

    /**
     * The old file is deleted and localPath cleared, so the asset has to be downloaded again
     * before it can be used.
     */
    fun AssetDao.updateAssetUrl(asset: Asset, newFileUrl: String): Asset {
        asset.localPath?.let { localPath ->
            if (localPath.isNotBlank()) deleteFile(localPath)
        }
        asset.localPath = null
        asset.url = newFileUrl
        asset.fileName = getFileName(newFileUrl)
        update(asset)
        LogUtils.logInfoForClass(javaClass, "Updated $asset")
        return asset
    }
}
