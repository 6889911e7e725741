/*
 * Keeps an itinerary's local database rows, asset files, notifications and background download
 * tasks in step with an itinerary response from the API. lookupOrSave is the entry point: if the
 * response id is already stored it goes through updateItinerary, otherwise saveNewItinerary
 * creates the row and then fans out to the sub-repositories. Each sub-repository call is wrapped
 * as an ObservableSource and combined with zip, so the itinerary is emitted only after every
 * source has emitted. A location can carry a nested itinerary, which is fetched by reference and
 * passed back into lookupOrSave with the location id as nesting configuration, so nesting goes
 * through the same path again. Removal runs the other way: rows, maps and notifications are
 * deleted, together with nested itineraries that only this itinerary uses and that were not logged
 * separately.
 */
package galsatia.pgs.com.galsatia.rx.observables

import app.injection.NetworkModule
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import app.database.DatabaseManager
import app.cache.entity.toDbFeature
import app.cache.itinerary.PreferencesStore
import app.buttons.ActivityRepository
import app.buttons.DirectoryRepository
import app.buttons.LookupResult
import app.buttons.VoucherRepository
import app.inject.services.DownloadServiceStarter
import app.inject.prefs.DownloadTaskManager
import app.notification.di.NotificationScheduler
import app.db.entity.Notification
import app.itinerary.sync.AssetRepository
import app.itinerary.sync.ClientSyncService
import app.itinerary.sync.DailyRepository
import app.itinerary.sync.DocumentSync
import app.itinerary.sync.FlightSync
import app.itinerary.sync.InspirationObservables
import app.itinerary.sync.NotificationUpdater
import app.itinerary.sync.PoiSyncManager
import app.itinerary.sync.PreviousEntry
import app.itinerary.sync.AssetHelper
import app.itinerary.sync.AssetHelper.deleteAssetWithFile
import app.itinerary.sync.AssetHelper.downloadAssetWithResult
import app.itinerary.sync.toEntity
import app.util.Clock
import app.util.ThreadLogger
import app.util.ZipExtractor
import app.storage.files.OfflineMapPaths
import app.storage.files.deleteFile
import app.storage.files.getFileName
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.Observables
import okhttp3.OkHttpClient
import java.io.File
import java.io.IOException
import java.sql.SQLException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.components.network.model.ItineraryResponse
import galsatia.pgs.com.galsatia.components.network.model.LocationResponse
import galsatia.pgs.com.galsatia.components.network.model.activities.DailyActivitiesResponse
import galsatia.pgs.com.galsatia.components.network.model.directory.DirectoryResponse
import galsatia.pgs.com.galsatia.components.network.model.nesting.NestedItineraryResponse
import galsatia.pgs.com.galsatia.components.network.model.vouchers.VouchersResponse
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiException
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiRequest
import galsatia.pgs.com.galsatia.components.services.ReferenceHistoryService
import galsatia.pgs.com.galsatia.components.services.RemoveTokensJobIntentService
import galsatia.pgs.com.galsatia.components.services.UpdateTokensJobIntentService
import galsatia.pgs.com.galsatia.components.services.downloaders.TravelOrDestinationDownloadService
import galsatia.pgs.com.galsatia.components.taskmanager.model.DownloadItineraryTask
import galsatia.pgs.com.galsatia.components.taskmanager.model.DownloadTask
import galsatia.pgs.com.galsatia.features.daily.service.DailyDownloadService
import galsatia.pgs.com.galsatia.features.directories.dailyactivities.service.DailyActivitiesDownloadService
import galsatia.pgs.com.galsatia.features.directories.directory.service.DirectoryDownloadService
import galsatia.pgs.com.galsatia.features.directories.vouchers.service.VouchersDownloadService
import galsatia.pgs.com.galsatia.features.journals.service.JournalDownloadService
import galsatia.pgs.com.galsatia.features.journals.service.SyncJournalService
import galsatia.pgs.com.galsatia.features.maps.service.MapAssetsDownloadService
import galsatia.pgs.com.galsatia.features.weather.service.WeatherService
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.NotificationType
import galsatia.pgs.com.galsatia.model.assets.Asset
import galsatia.pgs.com.galsatia.model.location.Location
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

/**
 * All mutable state lives in the injected DAOs, preferences, holders and task manager. The class
 * keeps no fields of its own beyond these collaborators, so calls on one instance share only what
 * those collaborators share.
 */
class ItineraryObservables(
    internal val serviceStarter: DownloadServiceStarter,
    private val notificationsHelper: NotificationScheduler,
    private val inspirationObservables: InspirationObservables,
    private val flightsObservables: FlightSync,
    private val clientObservables: ClientSyncService,
    private val dailyObservables: DailyRepository,
    private val documentObservables: DocumentSync,
    internal val assetsObservables: AssetRepository,
    private val poiObservables: PoiSyncManager,
    internal val notificationObservables: NotificationUpdater,
    internal val itineraryHolder: ItineraryHolder,
    internal val downloadTaskManager: DownloadTaskManager,
    internal val db: DatabaseManager,
    internal val galsatiaDatabase: GalsatiaDatabase,
    internal val api: GalsatiaApiRequest,
    internal val okHttpClient: OkHttpClient,
    internal val internalFileUtils: OfflineMapPaths,
    private val directoryRepository: DirectoryRepository,
    private val voucherRepository: VoucherRepository,
    private val dailyActivitiesRepository: ActivityRepository,
    internal val lastLoggedHolder: PreferencesStore,
    private val referenceHistoryService: ReferenceHistoryService,
    private val poiSharedPreferences: SharedPreferences,
    private val applicationContext: Context,
    private val timeProvider: Clock
) {

    /**
     * Decides what a location's PDF asset needs from the old asset's local path, the new URL and
     * the two pdfUrlLastUpdate values. It is not pure: in the two branches that drop the old
     * download it deletes the file and clears oldAsset.localPath in memory only. updateLocation
     * persists that change with createOrUpdate for the UPDATE_MODEL and
     * UPDATE_MODEL_AND_ASSETS_FILES results. Example: a downloaded file, a URL in the response and
     * equal dates (or a date missing on either side) fall through to NO_CHANGES.
     */
    private fun assetUpdateStatus(
        oldAsset: Asset,
        responseLocation: Location,
        currentLocation: Location
    ): AssetUpdateStatus {
        // A non-empty local path is what counts as "downloaded before". An Asset row that exists
        // but was never downloaded therefore counts as having no previous file.
        val hadPreviouFile = !oldAsset.localPath.isNullOrEmpty()
        val hasNewFile = !responseLocation.pdfUrl.isNullOrEmpty()
        // Only the two "no previous file" combinations are settled here. Everything after this
        // when has a previous file.
        when {
            //No changes. There was no file, and there is no file.
            !hadPreviouFile && !hasNewFile -> return AssetUpdateStatus.NO_CHANGES

            //We need an update. There was no file, but there is one now.
            !hadPreviouFile && hasNewFile -> return AssetUpdateStatus.UPDATE_MODEL_AND_ASSETS_FILES
        }
        //At this point, there was a file, but there might not be a file anymore
        //or that file has a new date and needs an update

        //needs to be updated and redownloaded because of change in updateDate
        if (
            !responseLocation.pdfUrlLastUpdate.isNullOrEmpty()
            && !currentLocation.pdfUrlLastUpdate.isNullOrEmpty()
            && responseLocation.pdfUrlLastUpdate != currentLocation.pdfUrlLastUpdate
        ) {
            // The stale file is removed before the redownload, and localPath is nulled so the
            // saved row no longer points at the deleted file. Both dates must be non-empty for
            // this branch: a missing date on either side never forces a redownload.
            deleteFile(oldAsset.localPath)
            LogUtils.logInfoForClass(javaClass, "Cleaned file: ${oldAsset.localPath}")
            oldAsset.localPath = null
            return AssetUpdateStatus.UPDATE_MODEL_AND_ASSETS_FILES
        }

        //there is no file anymore
        if (responseLocation.pdfUrl.isNullOrEmpty() && !oldAsset.localPath.isNullOrEmpty()) {
            // The URL is gone but a file is still on disk. Only the model changes, so UPDATE_MODEL
            // is returned and no download is asked for.
            deleteFile(oldAsset.localPath)
            LogUtils.logInfoForClass(javaClass, "Cleaned file: ${oldAsset.localPath}")
            //file should be deleted
            oldAsset.localPath = null
            return AssetUpdateStatus.UPDATE_MODEL
        }

        // Reached when a file exists, the response still has a URL, and the dates match or cannot
        // be compared.
        return AssetUpdateStatus.NO_CHANGES
    }

    /**
     * The repository Single is built first, and then the "vouchers" task is reported as started.
     * This happens at assembly, when updateItinerary builds its source list, not when the zip
     * subscribes. The wider ObservableSource<*> type lets the result sit in that list.
     */
    private fun saveVouchersObservable(vouchers: List<VouchersResponse>, itineraryId: Long): ObservableSource<*> {
        val result = voucherRepository.saveVouchersSingle(vouchers, itineraryId).toObservable()
        downloadTaskManager.reportStart(itineraryId, "vouchers")
        return result
    }

    /**
     * Same pattern as saveVouchersObservable, for the "activities" task. The task is reported as
     * started as soon as this method is called.
     */
    private fun syncActivitiesObservable(dailyActivities: List<DailyActivitiesResponse>, itineraryId: Long): ObservableSource<*> {
        val result = dailyActivitiesRepository.syncActivitiesAsync(dailyActivities, itineraryId).toObservable()
        downloadTaskManager.reportStart(itineraryId, "activities")
        return result
    }

    /**
     * Same pattern as saveVouchersObservable, for the "directory" task. The task is reported as
     * started as soon as this method is called.
     */
    private fun syncDirectoriesObservable(directories: List<DirectoryResponse>, itineraryId: Long): ObservableSource<*> {
        val result = directoryRepository.saveDirectoriesAsync(directories, itineraryId).toObservable()
        downloadTaskManager.reportStart(itineraryId, "directory")
        return result
    }

    //region itinerary assets
    private fun downloadItineraryAssets(
        newItinerary: Itinerary,
        itineraryResponse: ItineraryResponse
    ): Observable<Pair<String, String>> {

        // Used only for a newly created itinerary. The background and logo rows are created fresh
        // and downloaded, and the result is the pair of their file names.
        val backgroundImageObservable = createItineraryAsset(
            newItinerary,
            "ITINERARY_BACKGROUND_IMAGE",
            itineraryResponse.getPhotoLastUpdate()
        ).toObservable()
        val logoImageObservable = createItineraryAsset(
            newItinerary,
            "ITINERARY_LOGO_IMAGE"
        ).toObservable()

        // Icon failures never reach this zip, because downloadIconsAssetIfNeeded turns any error
        // into an empty Asset.
        val downloadPoiIconsAssetIfNeeded = downloadIconsAssetIfNeeded().toObservable()

        // The `!!` on each fileName turns a null name into an error. That error reaches
        // saveNewItinerary, whose doOnError deletes the half-saved itinerary.
        return Observables.zip(backgroundImageObservable, logoImageObservable, downloadPoiIconsAssetIfNeeded)
            .map { (asset1, asset2, _) ->
                Pair(asset1.fileName!!, asset2.fileName!!)
            }
    }

    /**
     * The update-path counterpart of downloadItineraryAssets. Each image source decides for itself
     * whether to download, and the icons use the same conditional download. The three results are
     * joined by AssetHelper.assetTripleToList.
     */
    private fun updateItineraryAssets(
        itinerary: Itinerary,
        itineraryResponse: ItineraryResponse
    ): Observable<List<Asset>> = Observable.zip(
        backgroundAssetObservable(itineraryResponse, itinerary),
        logoAssetObservable(itineraryResponse, itinerary),
        downloadIconsAssetIfNeeded().toObservable(),
        AssetHelper.assetTripleToList()
    )

    /**
     * The stored asset lookup runs inside flatMap, so it happens on subscription. The comparison
     * uses existingItinerary.photoLastUpdate before mergeFromResponse runs, because
     * mergeFromResponse runs only in the zip function after all sources have emitted. With an
     * unchanged date, the image is fetched only when a row exists with no local path and the
     * response has a photo. Otherwise an empty Asset() is emitted so that the zip still gets an
     * item.
     */
    private fun backgroundAssetObservable(itineraryResponse: ItineraryResponse, existingItinerary: Itinerary): Observable<Asset> {
        return Observable.just(itineraryResponse).flatMap { response ->
            val currentAsset = db.assetDao
                .findFirstAssetOfType(
                    existingItinerary.id,
                    "ITINERARY_BACKGROUND_IMAGE"
                )
            // A changed date always goes to updateAsset, including when the stored asset row is
            // missing.
            if (response.getPhotoLastUpdate() == existingItinerary.photoLastUpdate) {
                if (currentAsset != null && currentAsset.localPath == null && !response.getPhoto().isNullOrEmpty()) {
                    //asset has not been downloaded
                    assetsObservables.updateAsset(response.getPhoto(), existingItinerary, "ITINERARY_BACKGROUND_IMAGE").toObservable()
                } else {
                    Observable.just(Asset())
                }
            } else {
                //asset needs to be updated or created
                assetsObservables.updateAsset(
                    response.getPhoto(),
                    existingItinerary,
                    "ITINERARY_BACKGROUND_IMAGE"
                ).toObservable()
            }
        }
    }

    /**
     * Mirrors backgroundAssetObservable for the operator logo. The decision is keyed on
     * operatorLogoLastUpdate, and "ITINERARY_LOGO_IMAGE" is the asset type.
     */
    private fun logoAssetObservable(itineraryResponse: ItineraryResponse, existingItinerary: Itinerary): Observable<Asset> {
        return Observable.just(itineraryResponse).flatMap { response ->
            val currentAsset = db.assetDao
                .findFirstAssetOfType(
                    existingItinerary.id,
                    "ITINERARY_LOGO_IMAGE"
                )
            if (response.getOperatorLogoLastUpdate() ==
                existingItinerary.operatorLogoLastUpdate
            ) {
                // Unchanged logo date, but a row that was never downloaded while the response
                // still has a logo URL: the download is retried.
                if (currentAsset != null && currentAsset.localPath == null && !itineraryResponse.getOperatorLogo().isNullOrEmpty()) {
                    //asset has not been downloaded
                    //download the logo
                    assetsObservables.updateAsset(itineraryResponse.getOperatorLogo(), existingItinerary, "ITINERARY_LOGO_IMAGE").toObservable()
                } else {
                    // The placeholder keeps the zip in updateItineraryAssets emitting even when
                    // nothing is downloaded.
                    Observable.just(Asset())
                }
            } else {
                //asset needs to be updated or created
                assetsObservables.updateAsset(
                    itineraryResponse.getOperatorLogo(),
                    existingItinerary,
                    "ITINERARY_LOGO_IMAGE"
                ).toObservable()
            }
        }
    }

    /**
     * Asks the API for icons, sending the last stored icon update date. The body is only checked
     * for presence and success. Its content is not read here, because the actual file is fetched
     * later through the asset URL. A failed or empty response becomes a GalsatiaApiException
     * thrown inside flatMap, which becomes the Single's error.
     */
    private fun downloadIconsAsset(): Single<Asset> {
        return api.getIcons(getFormattedPoiIconsDate())
            .flatMap { iconsJson ->
                if (iconsJson.isSuccessful && iconsJson.body() != null) {
                    poiIconAsset()
                } else {
                    throw GalsatiaApiException(iconsJson.message(), iconsJson.code())
                }
            }
    }

    /**
     * Reuses the single stored POI_ICONS row when there is one, otherwise starts a new one.
     * Clearing localPath marks it as not yet downloaded, which is the state
     * downloadIconsAssetIfNeeded later reuses after an interrupted download.
     */
    private fun poiIconAsset(): Single<Asset> {
        return Single.fromCallable {
            ThreadLogger.logForClass(ItineraryObservables::class.java, "saving asset for poi icons")
            val asset = db.assetDao.findPoiIconAsset() ?: Asset().apply { type = "POI_ICONS" }
            asset.url = NetworkModule.baseUrl("https://live.tripguide.example/v3/api/", "v3/api/") + "icons/android"
            // The file name comes from the same relative path that ends the URL built on the line
            // before.
            asset.fileName = getFileName("api/icons/android")
            asset.localPath = null
            db.assetDao.createOrUpdate(asset)
            LogUtils.logInfoForClass(javaClass, "saved poi $asset")
            asset
        }
    }

    /**
     * The database lookup runs at call time, not on subscription. The stored asset is reused only
     * when it exists, has no local path and has a URL, which is an earlier download that never
     * finished. Example: a row with a local path set goes back to the API with the saved date. The
     * chosen asset is then downloaded and unzipped. Any error becomes Asset(), so icons never fail
     * the zips that include them.
     */
    private fun downloadIconsAssetIfNeeded(): Single<Asset> {
        ThreadLogger.logForClass(ItineraryObservables::class.java, "Downloading poi icons")

        val poiIconAsset = db.assetDao.findPoiIconAsset()
        // a stored asset that still has to be downloaded is reused, otherwise the icons are requested again
        return if (poiIconAsset == null || poiIconAsset.localPath != null || poiIconAsset.url.isNullOrEmpty()) {
            downloadIconsAsset()
        } else {
            Single.just(poiIconAsset)
        }.flatMap {
            downloadAssetWithResult(
                internalFileUtils,
                db.assetDao,
                okHttpClient,
                it
            )
        }
            .map { (asset, downloadedFile) -> savePoiIconsZip(downloadedFile, asset) }
            .onErrorResumeNext { Single.just(Asset()) }
    }

    private fun getFormattedPoiIconsDate(): String {
        // The default of 0 means no icons were ever saved. It formats as "01 Jan 1970 00:00:00
        // GMT".
        val lastUpdate = poiSharedPreferences.getLong("POI_ICONS_LAST_UPDATE", 0)
        // Locale.US keeps month names in English whatever the device locale is. The UTC zone makes
        // the literal " GMT" suffix match the formatted time.
        return SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }.let {
            it.format(Date(lastUpdate)) + " GMT"
        }.also {
            LogUtils.logInfoForClass(ItineraryObservables::class.java, "POI_ICONS_LAST_UPDATE formatted $it")
        }
    }

    private fun savePoiIconsTime() {
        // Saved only after a successful unzip, so the next icon request sends this moment. This
        // uses the system clock rather than timeProvider.
        poiSharedPreferences.edit().putLong("POI_ICONS_LAST_UPDATE", System.currentTimeMillis()).apply()
    }

    /**
     * The file parameter is the downloaded zip as returned by downloadAssetWithResult. mkdirs is
     * called before the exists check so the target directory is there on the first run. A null
     * file skips the unzip and leaves the asset as it is.
     */
    private fun savePoiIconsZip(unzippedFile: File?, asset: Asset): Asset {
        File(internalFileUtils.getPoiIconDir()).apply {
            mkdirs()
            LogUtils.logInfoForClass(ItineraryObservables::class.java, "Saving poi icons zip to $absolutePath")
            if (exists() && unzippedFile != null) {
                try {
                    ZipExtractor.unzip(unzippedFile, this)
                    savePoiIconsTime()
                } catch (e: IOException) {
                    // On an unzip failure the path is cleared and saved. The next
                    // downloadIconsAssetIfNeeded then sees a row without a path and with a URL,
                    // and downloads it again. The update time is not saved, so the older date
                    // keeps being sent.
                    LogUtils.logThrowable(e)
                    asset.localPath = null
                    db.assetDao.update(asset)
                }
            }
        }
        return asset
    }

    /**
     * A new Asset row is created and saved each time, with its type deciding whether the URL comes
     * from the itinerary's photo or its operator logo. The row is persisted before
     * downloadAssetWithResult runs. Only the asset is passed on, and the downloaded file is
     * dropped.
     */
    private fun createItineraryAsset(
        newItinerary: Itinerary,
        type: String,
        lastUpdate: Long? = null
    ): Single<Asset> {

        return Single.fromCallable {
            val currentAsset = Asset()
            currentAsset.itinerary = newItinerary
            currentAsset.type = type

            val url = if (type == "ITINERARY_BACKGROUND_IMAGE")
                newItinerary.photo
            else
                newItinerary.operatorLogo

            currentAsset.url = url
            currentAsset.fileName = getFileName(url)

            db.assetDao.createOrUpdate(currentAsset)

            LogUtils.logInfoForClass(javaClass, "created $currentAsset")
            currentAsset
        }.flatMap { asset ->
            downloadAssetWithResult(internalFileUtils, db.assetDao, okHttpClient, asset)
                .map { (downloadedAsset, _) -> downloadedAsset }
        }
    }

    /**
     * Public update path for an itinerary that is already stored, so existingItinerary.id must be
     * non-null. A download task is created if none exists, otherwise its default tasks are added
     * back. renewCoords makes the holder switch to this itinerary, and setLogin is passed on as
     * isCurrentItinerary when the downloads start. The doOnNext side effects run once the inner
     * zip emits. If no task can be found there, an IllegalStateException turns into the stream's
     * error.
     */
    internal fun updateItinerary(
        response: ItineraryResponse,
        existingItinerary: Itinerary,
        renewCoords: Boolean,
        setLogin: Boolean = false,
        nestingConfiguration: Long?,
        downloadVideos: Boolean? = null
    ): Observable<Itinerary> {

        ThreadLogger.logForClass(ItineraryObservables::class.java, "update itinerary [${existingItinerary.id}, $renewCoords]")

        val task = downloadTaskManager.findTask(existingItinerary.id!!)
        if (task == null) {
            downloadTaskManager.startTask(existingItinerary.id!!)
        } else {
            task.addDefaultTasks()
        }

        // Compared now, against the values the stored itinerary holds before the inner update is
        // subscribed. Example: a new return date makes this true, so the token update job is
        // queued once the update emits.
        val shouldUpdateTokens = response.getDepartureDate() != existingItinerary.departureDate || response.getReturnDate() != existingItinerary.returnDate

        return updateItinerary(existingItinerary, response, nestingConfiguration, downloadVideos)
            .flatMap {
                LogUtils.logInfoWithTag(TAG, "refreshing holder [${it.id}]")
                // lookupOrSave passes renewCoords as true only for top-level itineraries, where
                // the nesting configuration is null. Nested ones are passed through without
                // changing the current itinerary.
                val itinerary = if (renewCoords) {
                    itineraryHolder.changeItinerary(it.id).toObservable()
                } else {
                    Observable.just(it)
                }

                itinerary
            }.doOnNext { itinerary ->
                LogUtils.logInfoWithTag(TAG, "refreshing weather")
                // Weather is reported as started here, after the data update, rather than inside
                // the zip of sources.
                downloadTaskManager.reportStart(itinerary.id!!, "weather")

                // Reschedule notifications
                LogUtils.logInfoWithTag(TAG, "refreshing notifications")
                notificationsHelper.updateItineraryNotifications(itinerary)

                if (shouldUpdateTokens) {
                    UpdateTokensJobIntentService.enqueue(
                        applicationContext,
                        Intent(applicationContext, UpdateTokensJobIntentService::class.java),
                        itinerary.id
                    )
                }

                LogUtils.logInfoWithTag(TAG, "refreshing starting download services ${itinerary.id}")
                // The task captured before the update is null when startTask has just created one,
                // so it is looked up again. startAllDownloads returns false only when no task
                // exists at all.
                val result = startAllDownloads(task ?: downloadTaskManager.findTask(existingItinerary.id!!), setLogin)
                if (!result) {
                    throw IllegalStateException("download services were not started")
                }
            }
    }

    /**
     * Mutates the given itinerary. The inspiration setters may return a new instance, which is
     * then used from that point on. loginTime is set only when missing, so the first login time is
     * kept. lastRefreshTimestamp is renewed on every update. The inspiration work runs right away
     * at assembly, outside the zip. An itinerary whose response has no inspiration loses any
     * stored one.
     */
    private fun updateItinerary(
        dbItinerary: Itinerary,
        itineraryResponse: ItineraryResponse,
        nestingConfiguration: Long?,
        downloadVideos: Boolean?
    ): Observable<Itinerary> {
        var mItinerary = dbItinerary
        if (dbItinerary.loginTime == null) {
            mItinerary.loginTime = Date()
        }
        mItinerary.lastRefreshTimestamp = timeProvider.now()

        val inspirationResponse = itineraryResponse.getInspirationResponse()
        if (inspirationResponse != null) {
            mItinerary = mItinerary.setInspirationsLabel(itineraryResponse.getInspirationsLabel())
                .setOperatorLogo(itineraryResponse.getOperatorLogo())
            inspirationObservables.updateInspiration(mItinerary, inspirationResponse)
            downloadTaskManager.reportStart(mItinerary.id, "inspiration")
        } else {
            LogUtils.logInfoWithTag(TAG, "checking if inspiration can be removed")
            if (mItinerary.mInspiration != null) {
                LogUtils.logInfoWithTag(TAG, "trying to remove inspiration")
                inspirationObservables.removeInspirationById(mItinerary.id!!)
            }
        }

        // A null downloadVideos keeps the stored preference.
        if (downloadVideos != null) {
            mItinerary.downloadVideos = downloadVideos
        }
        mItinerary.setAutoopeningEnabled(itineraryResponse.getAutoopeningEnabled())

        // Every source is built here. Work done eagerly inside the builders, such as the
        // reportStart calls, has already happened before the zip subscribes. The zip subscribes to
        // the sources in list order and emits only after each has emitted at least once. A source
        // that completes without an item ends it with no itinerary.
        val listOfObservables = listOf<ObservableSource<*>>(
            updateItineraryAssets(mItinerary, itineraryResponse),
            db.menuButtonDao.replaceForItinerary(mItinerary, itineraryResponse.getMenu()).toObservable(),
            clientObservables.syncClients(itineraryResponse.getClients(), mItinerary).toObservable(),
            updateLocations(mItinerary, itineraryResponse.getLocationsResponse()).toObservable(),
            poiObservables.updatePois(mItinerary, itineraryResponse.getPointsOfInterests()),
            documentObservables.replaceDocuments(mItinerary, itineraryResponse.getDestinationDocuments(), "DESTINATION_DOC").toObservable(),
            documentObservables.replaceDocuments(mItinerary, itineraryResponse.getTravelDocuments(), "TRAVEL_DOC").toObservable(),
            dailyObservables.updateDailies(mItinerary, itineraryResponse.getDailies()).toObservable(),
            Observable.fromCallable { serviceStarter.startItineraryService(SyncJournalService::class.java, mItinerary.id!!) },
            updateLocalNotifications(
                itineraryResponse.getNotifications()!!.buildNotifications(mItinerary),
                mItinerary,
                itineraryResponse
            ).toObservable(),
            flightsObservables.syncFlightAlertsAndNotify(mItinerary, itineraryResponse.getFlightAlerts()).toObservable(),
            db.screenLabelDao.saveOrUpdateAll(mItinerary, itineraryResponse.getScreenLabels()).toObservable(),
            syncDirectoriesObservable(itineraryResponse.getDirectories(), mItinerary.id),
            saveVouchersObservable(itineraryResponse.getVouchers(), mItinerary.id),
            syncActivitiesObservable(itineraryResponse.getDailyActivities(), mItinerary.id),
            galsatiaDatabase.operatorInfoDao.replaceAsync(itineraryResponse.getOperatorInfo(), mItinerary.id).toObservable(),
            galsatiaDatabase.featureDao.syncFeatures(dbItinerary.id, itineraryResponse.getFeatures())
        )

        // Runs after all sources have emitted. mergeFromResponse comes last, so the asset sources
        // above compared their dates against the old stored values. A null nesting configuration
        // marks the itinerary as logged separately.
        return Observable.zip(listOfObservables, Function<Array<Any>, Itinerary> {
            mItinerary.updatedAt = itineraryResponse.updatedAt
            mItinerary.currentNestingConfiguration = nestingConfiguration
            if (nestingConfiguration == null) {
                mItinerary.isLoggedSeparately = true
            }
            val updatedItinerary = mItinerary
            db.itineraryDao.mergeFromResponse(updatedItinerary, itineraryResponse)
            updatedItinerary
        })
    }

    /**
     * Stored GPS, TIME and AUTOOPENING notifications are loaded first. Those missing from the new
     * list are deleted, and only then is the new list processed.
     */
    private fun updateLocalNotifications(
        notifications: List<Notification>,
        itinerary: Itinerary,
        itineraryResponse: ItineraryResponse
    ): Single<List<Notification>> {
        return galsatiaDatabase.notificationDao
            .findByTypes(itinerary.id, NotificationType.GPS, NotificationType.TIME, NotificationType.AUTOOPENING)
            .flatMap { storedNotifications ->
                removeOutdatedNotifications(storedNotifications, notifications)
                    .flatMap { notificationObservables.processNotifications(notifications, itinerary) }
            }
    }

    /**
     * Deletes each stored notification that the new list does not contain, matching by equals, and
     * emits the deleted ones. Example: stored [A, B] and new [B, C] delete A and emit [A]. An
     * empty stored list emits an empty list.
     */
    internal fun removeOutdatedNotifications(
        storedNotifications: List<Notification>,
        notifications: List<Notification>
    ): Single<List<Notification>> {
        return Observable.fromIterable(storedNotifications)
            .filter { !notifications.contains(it) }
            .map { notification ->
                galsatiaDatabase.notificationDao.delete(notification)
                LogUtils.logInfoForClass(javaClass, "Deleted notification $notification")
                notification
            }
            .toList()
    }

    //endregion

    private fun deleteItineraryData(itineraryId: Long) {
        // The nested list must be read before the deletes below, because deleteItineraryRecords
        // removes the nesting rows that findNestedItinerariesToRemove reads.
        val nestedItineraries = findNestedItinerariesToRemove(itineraryId)
        inspirationObservables.removeInspirationById(itineraryId)
        db.deleteItinerary(itineraryId)
        deleteItineraryRecords(itineraryId)
        // startTask is called for the itinerary after its rows are gone, as it is for each nested
        // itinerary below.
        downloadTaskManager.startTask(itineraryId)
        internalFileUtils.deleteMap(itineraryId)
        // Nested itineraries also get their notifications cancelled here. The parent's are
        // cancelled by removeItineraryInternal before this method runs.
        nestedItineraries.forEach {
            notificationsHelper.cancelNotifications(it.id)
            notificationsHelper.cancelFlightNotifications(it.id)
            inspirationObservables.removeInspirationById(it.id)
            db.deleteItinerary(it.id)
            deleteItineraryRecords(it.id)
            downloadTaskManager.startTask(it.id)
            internalFileUtils.deleteMap(it.id)
        }
    }

    /**
     * Nested itineraries used only by the given itinerary and not logged separately.
     */
    private fun findNestedItinerariesToRemove(itineraryId: Long): List<Itinerary> {
        // A nested itinerary qualifies when fewer than two nesting rows point at it. Example: one
        // referenced by two locations gives a count of 2 and is kept. It must also not be logged
        // separately, where a null flag counts as not separate.
        val result = galsatiaDatabase.nestedItineraryDao.getNested(itineraryId)
            .filter { galsatiaDatabase.nestedItineraryDao.countNested(it.nestedItineraryId) < 2 }
            .map { db.itineraryDao.queryForId(it.nestedItineraryId) }
            .filter { it.isLoggedSeparately != true }
        return result
    }

    /**
     * Clears the per-itinerary rows held in the other DAOs. Nesting and feature rows are read
     * first and then deleted as lists.
     */
    private fun deleteItineraryRecords(itineraryId: Long) {
        with(galsatiaDatabase) {
            messageDao.clearDeletedMessages(itineraryId)
            notificationDao.deleteNotification(itineraryId)
            userDataDao.deleteByItineraryId(itineraryId)
            operatorInfoDao.deleteByItinerary(itineraryId)
            itineraryLinkDao.removeLink(itineraryId)

            nestedItineraryDao.run {
                deleteAll(getNested(itineraryId))
            }

            featureDao.run {
                deleteAll(getFeatures(itineraryId))
            }
        }
    }

    /** Fetches the stored itinerary's reference again (with a new passcode when given) and merges the response into it. */
    fun getItinerary(refNumber: String, forceRefresh: Boolean, passcode: String? = null): Observable<Itinerary> =
        findItineraryByRef(refNumber).flatMap(DbItineraryLoader(this, passcode, refNumber, forceRefresh))

    /**
     * The optional result is unwrapped: a missing itinerary completes with no item. With
     * setAsCurrentItinerary, the emitted value is the one returned by the holder's
     * changeItinerary.
     */
    fun findItineraryByRef(refNumber: String, setAsCurrentItinerary: Boolean = false, passcode: String? = null): Observable<Itinerary> {
        return db.itineraryDao.getItineraryByRefNumber(refNumber)
            .toObservable()
            .flatMap { result ->
                val itinerary = result.value
                when {
                    itinerary == null -> Observable.empty()
                    setAsCurrentItinerary -> itineraryHolder.changeItinerary(itinerary.id).toObservable()
                    else -> Observable.just(itinerary)
                }
            }
    }

    /**
     * Runs lazily on subscription. The reference history entry is dropped only on request, the
     * top-level itinerary's notifications are cancelled, and deleteItineraryData removes the rest.
     */
    private fun removeItineraryInternal(itineraryId: Long, reference: String, removeFromHistory: Boolean): Single<Unit> {
        return Single.fromCallable {
            if (removeFromHistory) {
                db.referenceHistoryDao.deleteByReferenceCode(reference)
            }
            notificationsHelper.cancelNotifications(itineraryId)
            notificationsHelper.cancelFlightNotifications(itineraryId)
            deleteItineraryData(itineraryId)
        }
    }

    /**
     * Nested itineraries are collected before the removal, because the removal deletes the nesting
     * rows they are found through. The result lists the given ref code first and then each removed
     * nested itinerary's ref number. That whole list is handed to the token removal job once the
     * removal succeeds.
     */
    fun removeItineraryByRef(itineraryId: Long, itineraryRefCode: String, removeFromHistory: Boolean = true): Single<ArrayList<String>> {
        return Single.fromCallable { findNestedItinerariesToRemove(itineraryId) }
            .flatMap { nestedItineraries ->
                removeItineraryInternal(itineraryId, itineraryRefCode, removeFromHistory).map {
                    arrayListOf(itineraryRefCode).apply { addAll(nestedItineraries.map { it.refNumber }) }
                }
            }
            .doOnSuccess { result ->
                RemoveTokensJobIntentService.enqueue(
                    applicationContext,
                    Intent(applicationContext, RemoveTokensJobIntentService::class.java),
                    result
                )
            }
    }

    /**
     * The last parameter goes into currentNestingConfiguration. When it is null the itinerary
     * counts as logged separately, which matches how lookupOrSave passes its nesting
     * configuration. The row is created before the task manager and inspiration steps, so those
     * see a stored itinerary with an id.
     */
    private fun saveItinerary(
        response: ItineraryResponse,
        existingItineraryId: Long?,
        downloadVideos: Boolean?
    ): Observable<Itinerary> {
        return Observable.fromCallable {
            ThreadLogger.logForClass(ItineraryObservables::class.java, "save new itinerary ${response.getId()}")
            val newItinerary = Itinerary(response)
            newItinerary.lastRefreshTimestamp = timeProvider.now()
            newItinerary.loginTime = Date()
            newItinerary.currentNestingConfiguration = existingItineraryId
            if (downloadVideos != null) {
                newItinerary.downloadVideos = downloadVideos
            }

            if (existingItineraryId == null) {
                newItinerary.isLoggedSeparately = true
            }
            db.itineraryDao.create(newItinerary)
            downloadTaskManager.updateFromResponse(response)
            //create inspiration database
            response.getInspirationResponse()?.let {
                inspirationObservables.createInspiration(newItinerary, it)
            }
            newItinerary.setAutoopeningEnabled(response.getAutoopeningEnabled())
            newItinerary
        }
    }

    private fun updateItineraryRecords(itinerary: Itinerary, existingItineraryId: Long) {

        // The image signature is taken from photoLastUpdate and falls back to 0 when the itinerary
        // has no photo date.
        db.itineraryDao.updateAndSave(itinerary, existingItineraryId)

        itineraryHolder.getItineraryImage().setSignature(itinerary.photoLastUpdate ?: 0L)
    }

    /**
     * Saves all the available itinerary data to the database.
     * @param newItinerary The itinerary that is being logged in
     * @param response The response from the API request.
     */
    private fun saveItineraryData(
        newItinerary: Itinerary,
        response: ItineraryResponse,
        shouldRestoreOldDestination: Boolean
    ): Observable<Itinerary> {

        // The create-path counterpart of the source list in the private updateItinerary. It uses
        // the create and save methods of each repository instead of replace and sync. Every
        // builder runs at assembly, and the zip waits for each source to emit once.
        val observable = listOf<ObservableSource<*>>(
            db.menuButtonDao.createAllForItinerary(newItinerary, response.getMenu()).toObservable(),
            clientObservables.syncClients(response.getClients(), newItinerary).toObservable(),
            createLocations(newItinerary, response.getLocationsResponse()).toObservable(),
            poiObservables.savePois(newItinerary, response.getPointsOfInterests()),
            documentObservables.createDocuments(newItinerary, response.getDestinationDocuments(), "DESTINATION_DOC").toObservable(),
            documentObservables.createDocuments(newItinerary, response.getTravelDocuments(), "TRAVEL_DOC").toObservable(),
            dailyObservables.createDailies(newItinerary, response.getDailies()).toObservable(),
            notificationObservables.processNotifications(
                response.getNotifications()!!.buildNotifications(newItinerary),
                newItinerary
            ).toObservable(),
            flightsObservables.syncFlightAlerts(newItinerary, response.getFlightAlerts()).toObservable(),
            db.screenLabelDao.saveAllForItinerary(newItinerary, response.getScreenLabels()).toObservable(),
            //Sync directories
            directoryRepository.insertDirectoriesAsync(response.getDirectories(), newItinerary.id, null).toObservable(),
            //Sync vouchers
            voucherRepository.replaceVouchersSingle(response.getVouchers(), newItinerary.id.toLong()).toObservable(),
            //Sync activities
            dailyActivitiesRepository.createActivitiesAsync(response.getDailyActivities(), newItinerary.id).toObservable(),
            //saving operator info
            galsatiaDatabase.operatorInfoDao.upsertAsync(response.getOperatorInfo(), newItinerary.id).toObservable(),
            //saving features
            galsatiaDatabase.featureDao.saveAll(response.getFeatures().map { it.toDbFeature(newItinerary.id) })
                .toObservable()
        )

        // The zip function ignores the results and re-emits the itinerary that was just created.
        return Observable.zip(
            observable, Function<Array<Any>, Itinerary> { newItinerary }
        )
            .flatMapSingle {
                LogUtils.logInfoForClass(javaClass, "saveItineraryData ${it.id}")
                // shouldRestoreOldDestination is true for nested saves. The current itinerary in
                // the holder is then left as it is, and downloads are not started.
                if (shouldRestoreOldDestination) {
                    Single.just(it)
                } else {
                    itineraryHolder.changeItinerary(it.id!!)
                }
            }
            .doOnNext { itinerary ->
                if (itinerary.type == "stay") {
                    notificationsHelper.rescheduleItinerary(itinerary, false)
                } else {
                    notificationsHelper.rescheduleItinerary(itinerary)
                }

                // Nested saves skip the downloads, so the top-level save starts them here. It
                // starts them for itself and then for each location's nested itinerary, using
                // nestedItineraryId and operatorCode.
                if (!shouldRestoreOldDestination) {
                    refreshStartingDownloads(itinerary.id, itinerary.refNumberPrefix)
                    response.getLocationsResponse().mapNotNull { it.nestedItinerary }.forEach {
                        refreshStartingDownloads(it.nestedItineraryId, it.operatorCode)
                    }
                }
            }
    }

    /**
     * The boolean is true when the stored itinerary is not logged separately. A missing row gives
     * NotFoundLookupResult carrying the id as text. The casts let both branches of the elvis share
     * the LookupResult type.
     */
    fun lookupById(id: Long): Observable<LookupResult> = Observable.fromCallable {
        db.itineraryDao.queryForId(id)?.let {
            LookupResult.ItineraryLookupResult(it, it.isLoggedSeparately != true) as LookupResult
        } ?: LookupResult.NotFoundLookupResult(id.toString()) as LookupResult
    }

    /**
     * A found itinerary is always reported with false here. A missing one gives
     * NotFoundLookupResult with the reference number.
     */
    fun lookupByRef(referenceNumber: String): Single<LookupResult> =
        Single.fromCallable {
            val itineraryToFind = db.itineraryDao.findByRefNumber(referenceNumber)
            itineraryToFind?.let {
                LookupResult.ItineraryLookupResult(it, false) as LookupResult
            } ?: LookupResult.NotFoundLookupResult(referenceNumber) as LookupResult
        }

    /**
     * The Itinerary is built from the response but not stored by this method. The response must
     * carry an inspiration. createInspiration runs when this method is called, not on
     * subscription, because Single.just takes a value that has already been computed.
     */
    fun inspirationLookup(itineraryResponse: ItineraryResponse): Single<LookupResult.InspirationLookupResult> {
        val itinerary = Itinerary(itineraryResponse)
        return Single.just(
            inspirationObservables.createInspiration(
                itinerary,
                itineraryResponse.getInspirationResponse()!!
            )
        ).flatMap { inspiration -> Single.just(itinerary to inspiration) }
            .map { (savedItinerary, inspiration) ->
                LookupResult.InspirationLookupResult(inspiration, true)
            }
    }

    /**
     * With a response id that matches a stored itinerary, the given itinerary is saved under that
     * id and the result carries true. A missing id or no stored match gives false, with nothing
     * saved. Saving happens inside flatMap, so only on subscription.
     */
    fun refreshItineraryRecords(
        itineraryResponse: ItineraryResponse,
        oldItinerary: Itinerary
    ): Observable<out Pair<LookupResult, Boolean>> {
        return itineraryResponse.getId()?.let { id ->
            db.itineraryDao.getOptionalById(id.toLong()).toObservable()
                .flatMap { result ->
                    val existingItinerary = result.value
                    if (existingItinerary != null) {
                        updateItineraryRecords(oldItinerary, existingItinerary.id)
                        Observable.just<Pair<LookupResult, Boolean>>(
                            LookupResult.ItineraryLookupResult(oldItinerary, false) to true
                        )
                    } else {
                        Observable.just<Pair<LookupResult, Boolean>>(
                            LookupResult.ItineraryLookupResult(oldItinerary, false) to false
                        )
                    }
                }
        } ?: Observable.just(LookupResult.ItineraryLookupResult(oldItinerary, false) to false)
    }

    /**
     * Creates the itinerary object and saves its assets and data.
     * The created itinerary is removed again when saving fails.
     */
    private fun saveNewItinerary(
        itineraryResponse: ItineraryResponse,
        existingItineraryId: Long?,
        downloadVideos: Boolean? = null
    ): Observable<LookupResult> {

        // Assets and data are saved in parallel, and ItineraryAssetsCombiner joins them. A
        // non-null nesting configuration is passed as shouldRestoreOldDestination, so nested saves
        // do not switch the current itinerary.
        return saveItinerary(itineraryResponse, existingItineraryId, downloadVideos).flatMap { newItinerary ->
            Observable.zip<Pair<String, String>, Itinerary, LookupResult>(
                downloadItineraryAssets(newItinerary, itineraryResponse),
                saveItineraryData(newItinerary, itineraryResponse, existingItineraryId != null),
                ItineraryAssetsCombiner(newItinerary)
            ).doOnError {
                // On any error the partly saved itinerary is deleted again. A SQLException during
                // that cleanup is logged and rethrown as IllegalStateException.
                try {
                    deleteItineraryData(newItinerary.id!!)
                } catch (e: SQLException) {
                    LogUtils.logThrowable(e)
                    throw IllegalStateException(e)
                }
            }
        }
    }

    /**
     * Decision trace: a response id found in the database goes through updateItinerary, while an
     * unknown id or a null id goes through saveNewItinerary. isDifferent is true when the stored
     * ref number differs from the response's combinedCode, or when the itinerary is not logged
     * separately. Example: stored "AB-1", logged separately, and a response combinedCode "AB-1"
     * give false.
     */
    fun lookupOrSave(itineraryResponse: ItineraryResponse, nestingConfiguration: Long?, downloadVideos: Boolean?): Observable<LookupResult> {
        val response = itineraryResponse

        return response.getId()?.let { id ->
            db.itineraryDao.getOptionalById(id.toLong()).toObservable().flatMap {
                it.value?.let { itinerary ->
                    val isDifferent = itinerary.refNumber != response.combinedCode
                            || itinerary.isLoggedSeparately != true
                    // Only a top-level login rewrites the reference history. For nested updates
                    // the empty source becomes an empty list through toList, so the zip below
                    // still gets its item.
                    val referenceUpdate = if (nestingConfiguration == null) {
                        db.referenceHistoryDao.updateReferenceCodeRx(
                            itinerary.refNumber,
                            response.combinedCode
                        ).toObservable()
                    } else Observable.empty()
                    // Both asset lookups are only there for the zip. Their values are ignored, but
                    // the zip cannot emit until each has emitted.
                    Observables.zip(
                        updateItinerary(
                            response,
                            itinerary,
                            nestingConfiguration == null,
                            false,
                            nestingConfiguration,
                            downloadVideos
                        ),
                        referenceUpdate.toList().toObservable(),
                        db.assetDao.findAssetOptional(itinerary.id, "ITINERARY_BACKGROUND_IMAGE").toObservable(),
                        db.assetDao.findAssetOptional(itinerary.id, "ITINERARY_LOGO_IMAGE").toObservable()
                    ) { updatedItinerary, _, _, _ ->
                        LookupResult.ItineraryLookupResult(updatedItinerary, isDifferent) as LookupResult
                    }
                } ?: saveNewItinerary(response, nestingConfiguration, downloadVideos)
            }
        } ?: saveNewItinerary(response, nestingConfiguration, downloadVideos)
    }

    //region Locations
    private fun updateLocations(newItinerary: Itinerary, locationsResponse: List<LocationResponse>): Single<List<Location>> {
        // Stored locations are read when the method is called, and ids are compared as longs. The
        // first stage removes each stored location missing from the response, with its asset file
        // and nesting link, and waits for every removal through toList. The second stage then
        // updates matches and creates new ones. Example: stored [1, 2] and response [2, 3] delete
        // 1, update 2 and create 3.
        val currentLocations = db.locationDao.findByItineraryOrdered(newItinerary.id!!)
        LogUtils.logInfoForClass(javaClass, "Updating locations")
        return Observable.fromIterable(currentLocations)
            // locations that are not in the response anymore are removed
            .filter { location -> locationsResponse.none { it.id.toLong() == location.id.toLong() } }
            .flatMap { currentLocation ->
                currentLocation.asset?.let {
                    // Refreshed first so the asset's current local path is loaded before
                    // deleteAssetWithFile removes its file.
                    db.assetDao.refresh(it)
                    db.assetDao.deleteAssetWithFile(it)
                    LogUtils.logInfoForClass(javaClass, "Deleted $it")
                }

                db.locationDao.delete(currentLocation)
                LogUtils.logInfoForClass(javaClass, "Deleted $currentLocation")

                // cleanupLocationNesting may remove a whole nested itinerary. Its observable is
                // what flatMap waits on before the next stage starts.
                cleanupLocationNesting(currentLocation)
            }
            .toList()
            .flatMap {
                Observable.fromIterable(locationsResponse)
                    .flatMap { response ->
                        val newLocation = Location(response)
                        val currentLocation = currentLocations.firstOrNull { it.id.toLong() == response.id.toLong() }
                        if (currentLocation != null) {
                            // updateLocation's download and offline-map flags are dropped here,
                            // and only the new location is emitted.
                            updateLocation(newLocation, currentLocation, response).map { newLocation }
                        } else {
                            createLocation(newItinerary, response)
                        }
                    }
                    .toList()
            }
    }

    /**
     * Creates all the locations and their assets at once.
     */
    private fun createLocations(newItinerary: Itinerary, locationsResponse: List<LocationResponse>): Single<List<Location>> {
        // Meant for a new itinerary, so no existing rows are compared. An empty location list
        // resets the map and weather tasks first.
        LogUtils.logInfoForClass(javaClass, "Creating locations")
        ensureEmptyLocations(newItinerary.id!!, locationsResponse)

        return Observable.fromIterable(locationsResponse)
            .flatMap { response ->
                createLocation(newItinerary, response)
            }.toList()
    }

    /**
     * Returns a pair: whether the PDF needs downloading, and whether the coordinates changed so
     * that offline maps should be refreshed. The asset is refreshed before assetUpdateStatus so
     * that its localPath is current. A location that had no asset but now has a PDF URL gets a new
     * LOCATION_DOCS asset marked for download.
     */
    internal fun updateLocation(
        newLocation: Location, currentLocation: Location, response: LocationResponse
    ): Observable<Pair<Boolean, Boolean>> {
        var status = AssetUpdateStatus.NO_CHANGES
        var shouldDownloadAsset = false
        var shouldRefreshOfflineMaps = false

        var currentPdfAsset: Asset? = currentLocation.asset

        if (currentPdfAsset != null) {
            db.assetDao.refresh(currentPdfAsset)
            status = assetUpdateStatus(currentPdfAsset, newLocation, currentLocation)
        } else if (!newLocation.pdfUrl.isNullOrEmpty()) {
            //there WAS no asset, but there should have been one.
            currentPdfAsset = Asset().apply {
                itinerary = currentLocation.itinerary
                type = "LOCATION_DOCS"
            }
            shouldDownloadAsset = true

            LogUtils.logWarningForClass(javaClass, "Location had no asset but it should have")
        }

        // The asset row is written only when the model changed or the asset is new. NO_CHANGES
        // leaves it untouched.
        if (currentPdfAsset != null && (status == AssetUpdateStatus.UPDATE_MODEL
                    || status == AssetUpdateStatus.UPDATE_MODEL_AND_ASSETS_FILES
                    || shouldDownloadAsset)
        ) {
            val url = newLocation.pdfUrl
            currentPdfAsset.url = url
            currentPdfAsset.fileName = getFileName(url)
            db.assetDao.createOrUpdate(currentPdfAsset)
            LogUtils.logDebugForClass(javaClass, "Updated asset: $currentPdfAsset")
        }

        // The updated location keeps the stored location's itinerary and the asset chosen above,
        // so that update does not drop those links.
        newLocation.itinerary = currentLocation.itinerary
        newLocation.asset = currentPdfAsset

        //check for changes in geolocation so that offline maps are refreshed
        if (currentLocation.latitude != newLocation.latitude || currentLocation.longitude != newLocation.longitude) {
            shouldRefreshOfflineMaps = true
        }

        if (status == AssetUpdateStatus.UPDATE_ASSETS_FILES
            || status == AssetUpdateStatus.UPDATE_MODEL_AND_ASSETS_FILES
        ) {
            //redownload
            shouldDownloadAsset = true
        }

        // The location row is written before the nesting step, which reads newLocation.itinerary.
        db.locationDao.update(newLocation)

        // An existing nesting row for this location is updated in place, with no fetch. A new
        // nesting is saved and fetched through applyNesting. A response without nesting removes
        // any stale link through cleanupLocationNesting.
        val nestingUpdateResult = response.nestedItinerary?.let { nestedItinerary ->
            val nestedItineraryDao = galsatiaDatabase.nestedItineraryDao
            val nestedEntity = nestedItinerary.toEntity(newLocation.itinerary.id, response)
            if (nestedItineraryDao.findNestedForLocation(currentLocation.id.toLong()) != null) {
                //the nested itinerary is already stored, only its entry is updated
                nestedItineraryDao.update(nestedEntity)
                Observable.just(newLocation)
            } else {
                applyNesting(response, newLocation.itinerary, newLocation)
            }
        } ?: cleanupLocationNesting(newLocation)

        if (!newLocation.equalsContent(currentLocation)) {
            LogUtils.logDebugForClass(javaClass, "Updated location: $currentLocation")
        }

        // The pair is emitted only after the nesting work emits, so callers also wait for nested
        // fetches and removals.
        return nestingUpdateResult.map {
            Pair(shouldDownloadAsset, shouldRefreshOfflineMaps)
        }
    }

    /**
     * Every location gets a LOCATION_DOCS asset row, also when it has no PDF URL. The asset is
     * saved before the location so that the location can refer to it. Any nested itinerary is
     * fetched afterwards.
     */
    internal fun createLocation(newItinerary: Itinerary, response: LocationResponse): Observable<Location> {
        val location = Location(response)
        val currentPdfAsset = Asset().apply {
            itinerary = newItinerary
            type = "LOCATION_DOCS"
            url = location.pdfUrl
            fileName = getFileName(location.pdfUrl)
        }
        db.assetDao.createOrUpdate(currentPdfAsset)
        LogUtils.logInfoForClass(javaClass, "created $currentPdfAsset")

        location.asset = currentPdfAsset
        location.itinerary = newItinerary

        db.locationDao.createOrUpdate(location)

        LogUtils.logInfoForClass(javaClass, "created $location")

        return applyNesting(response, newItinerary, location)
    }

    /**
     * The nesting row is saved before the fetch, so the nested itinerary's link exists while it is
     * being stored. The location is emitted whatever the fetch returns. Without nesting it is
     * emitted at once.
     */
    private fun applyNesting(response: LocationResponse, itinerary: Itinerary, newLocation: Location): Observable<Location> {
        return response.nestedItinerary?.let { nested ->
            galsatiaDatabase.nestedItineraryDao.save(nested.toEntity(itinerary.id, response))
            fetchNestedItinerary(nested, itinerary, response.id.toLong()).map { newLocation }
        } ?: Observable.just(newLocation)
    }

    /**
     * Resets the map assets and weather tasks when there are no locations.
     */
    private fun ensureEmptyLocations(itineraryId: Long, locations: List<LocationResponse>) {
        // Only an empty location list has an effect. Map assets are reset and the weather task is
        // reported as an error, since there is no location to fetch weather for.
        if (locations.isEmpty()) {
            clearMapAssets(itineraryId)
            downloadTaskManager.reportError(itineraryId, "weather")
            LogUtils.logInfoForClass(javaClass, "Set MAP_ASSET and WEATHER as empty")
        }
    }

    /**
     * Helper method to clean this entry from the itinerary database.
     * Avoids leaving garbage.
     */
    private fun cleanupLocationNesting(
        location: Location
    ): Observable<Location> = galsatiaDatabase.nestedItineraryDao.findNestedForLocation(location.id.toLong())
        ?.let { nestedItinerary ->
            val locationCount = galsatiaDatabase.nestedItineraryDao.countNested(nestedItinerary.nestedItineraryId)
            // A count below 2 means this location's link is the last one pointing at the nested
            // itinerary. Example: a count of 1 deletes the link and, unless the nested itinerary
            // was logged separately, removes it through removeItineraryByRef. That removal also
            // drops its history entry and queues token removal. The location is emitted only after
            // the removal finishes. A count of 2 or more only deletes this link.
            val needsToRemoveItinerary = locationCount < 2
            if (needsToRemoveItinerary) {
                val itinerary: Itinerary = db.itineraryDao.queryForId(nestedItinerary.nestedItineraryId)
                galsatiaDatabase.nestedItineraryDao.delete(nestedItinerary)
                if (itinerary.isLoggedSeparately != true) {
                    removeItineraryByRef(nestedItinerary.nestedItineraryId, itinerary.refNumber)
                        .toObservable()
                        .map {
                            //wait until removal is finished
                            location
                        }
                } else {
                    Observable.just(location)
                }
            } else {
                galsatiaDatabase.nestedItineraryDao.delete(nestedItinerary)
                Observable.just(location)
            }
        } ?: Observable.just(location)
    //endregion

    //region Nesting
    private fun fetchNestedItinerary(
        poiResponse: NestedItineraryResponse,
        existingItinerary: Itinerary,
        locationId: Long
    ): Observable<Itinerary> {

        // The nested reference is the operator code and the reference code joined by a hyphen.
        // Example: "AB" and "123" give "AB-123".
        val refCode = poiResponse.operatorCode + "-" + poiResponse.referenceCode

        return api.getItinerary(refCode)
            .flatMap { itineraryJson ->
                val itineraryResponse = itineraryJson.body()

                // Inspirations go through inspirationLookup. Anything else goes back into
                // lookupOrSave with the location id as nesting configuration, so it is stored as a
                // nested itinerary. A failed request is only logged, and the parent itinerary is
                // emitted so that saving the parent carries on.
                if (itineraryJson.isSuccessful && itineraryResponse != null) {
                    when (itineraryResponse.getType()) {
                        "inspiration" -> {
                            inspirationLookup(itineraryResponse)
                                .toObservable()
                        }
                        else -> {
                            lookupOrSave(itineraryResponse, locationId, existingItinerary.downloadVideos)
                        }
                    }.map { existingItinerary }
                } else {
                    LogUtils.logThrowable(GalsatiaApiException(itineraryJson.message(), itineraryJson.code()))

                    Observable.just(existingItinerary)
                }
            }
    }

    /**
     * A running task is left alone. Failed, in-progress and idle tasks start the service for their
     * type, and any other state is only logged. Example: "destination" and "travel" start the same
     * TravelOrDestinationDownloadService and differ only in the DOWNLOADER_MODE extra. Unknown
     * types and a null task do nothing beyond logging.
     */
    fun startDownloadTask(
        task: DownloadTask?,
        itineraryId: Long,
        isCurrentItinerary: Boolean
    ) {
        task?.let { nonNullTask ->
            if (nonNullTask.isRunning) {
                LogUtils.logWarningWithTag(TAG, "already running $nonNullTask")
            } else if (nonNullTask.isFailed || nonNullTask.isInProgress || nonNullTask.isIdle) {
                LogUtils.logInfoWithTag(TAG, "[$itineraryId] starting $nonNullTask")
                when (nonNullTask.type) {
                    "inspiration" -> serviceStarter.startDownloadForType(
                        "inspiration",
                        itineraryId
                    )
                    "vouchers" -> serviceStarter.startItineraryService(
                        VouchersDownloadService::class.java,
                        itineraryId,
                        null,
                        isCurrentItinerary
                    )
                    "destination" -> serviceStarter.startItineraryService(
                        TravelOrDestinationDownloadService::class.java,
                        itineraryId,
                        "DOWNLOADER_MODE" to "DESTINATION_MODE",
                        isCurrentItinerary
                    )
                    "journal" -> serviceStarter.startItineraryService(
                        JournalDownloadService::class.java,
                        itineraryId,
                        null,
                        isCurrentItinerary
                    )
                    "directory" -> serviceStarter.startItineraryService(
                        DirectoryDownloadService::class.java,
                        itineraryId,
                        null,
                        isCurrentItinerary
                    )
                    "travel" -> serviceStarter.startItineraryService(
                        TravelOrDestinationDownloadService::class.java,
                        itineraryId,
                        "DOWNLOADER_MODE" to "TRAVEL_MODE",
                        isCurrentItinerary
                    )
                    "flights" -> serviceStarter.enqueueFlightMapsWork(itineraryId)
                    "brief" -> serviceStarter.startItineraryService(
                        DailyDownloadService::class.java,
                        itineraryId,
                        null,
                        isCurrentItinerary
                    )
                    "mapAssets" -> serviceStarter.startItineraryService(
                        MapAssetsDownloadService::class.java,
                        itineraryId,
                        null,
                        isCurrentItinerary
                    )
                    "weather" -> serviceStarter.startItineraryService(
                        WeatherService::class.java,
                        itineraryId,
                        null,
                        isCurrentItinerary
                    )
                    "activities" -> serviceStarter.startItineraryService(
                        DailyActivitiesDownloadService::class.java,
                        itineraryId,
                        null,
                        isCurrentItinerary
                    )
                    else -> Unit
                }
            } else LogUtils.logInfoWithTag(TAG, "[$itineraryId] not started $nonNullTask")
        } ?: LogUtils.logWarningWithTag(TAG, "Task is null: $task")
    }

    /**
     * Starts all eleven download types in a fixed order, creating any task entry that is missing.
     */
    private fun startAllDownloads(task: DownloadItineraryTask?, isCurrentItinerary: Boolean = false): Boolean {
        task?.run {
            startDownloadTask(getOrCreateTask("travel"), itineraryId, isCurrentItinerary)
            startDownloadTask(getOrCreateTask("destination"), itineraryId, isCurrentItinerary)
            startDownloadTask(getOrCreateTask("weather"), itineraryId, isCurrentItinerary)
            startDownloadTask(getOrCreateTask("mapAssets"), itineraryId, isCurrentItinerary)
            startDownloadTask(getOrCreateTask("brief"), itineraryId, isCurrentItinerary)
            startDownloadTask(getOrCreateTask("journal"), itineraryId, isCurrentItinerary)
            startDownloadTask(getOrCreateTask("directory"), itineraryId, isCurrentItinerary)
            startDownloadTask(getOrCreateTask("vouchers"), itineraryId, isCurrentItinerary)
            startDownloadTask(getOrCreateTask("activities"), itineraryId, isCurrentItinerary)
            startDownloadTask(getOrCreateTask("inspiration"), itineraryId, isCurrentItinerary)
            startDownloadTask(getOrCreateTask("flights"), itineraryId, isCurrentItinerary)
        } ?: kotlin.run {
            val exception = Exception("No DownloadItineraryTask")
            LogUtils.logThrowable(exception)
            return false
        }
        return true
    }

    /**
     * A missing task makes error() throw IllegalStateException. Inside saveItineraryData's
     * doOnNext, that becomes the stream's error. Otherwise offline maps and journal sync are
     * started after the per-type downloads.
     */
    private fun refreshStartingDownloads(id: Long, operatorName: String?) {
        LogUtils.logInfoForClass(javaClass, "refreshing starting download services $id")
        val task = downloadTaskManager.findTask(id)
        val result = startAllDownloads(task)
        if (!result) {
            error("download services were not started")
        }
        serviceStarter.startOfflineMapsDownload(id, operatorName)
        serviceStarter.startItineraryService(SyncJournalService::class.java, id)
    }
    //endregion

    private fun clearMapAssets(itineraryId: Long) {
        // A mapAssets task that is not idle is reported as started again. An idle or missing task
        // is left untouched.
        downloadTaskManager.getTask(itineraryId, "mapAssets")
            ?.also { nonNullTask ->

                if (!nonNullTask.isIdle) {
                    downloadTaskManager.reportStart(itineraryId, "mapAssets")
                }
            }
    }

    /**
     * Restores the current entry from the most recent reference history item. A null or empty
     * reference resets the holder and the stored last-logged value and returns Start. Otherwise
     * the entry is moved to most recent and saved as last logged. An inspiration is then returned
     * directly. An itinerary is loaded by its ref number and set in the holder. A missing row or a
     * SQLException resets the holder and returns Other.
     */
    fun restoreLastLogged(): PreviousEntry {
        val (ref, isInspiration) = referenceHistoryService.getLastRefCode().let { it.refCode to it.isInspiration }
        return when {
            ref.isNullOrEmpty() -> {
                itineraryHolder.resetItinerary()
                lastLoggedHolder.clear()
                PreviousEntry.Start
            }
            else -> {
                referenceHistoryService.moveToLastRecent(ref, isInspiration)
                lastLoggedHolder.saveLastLogged(ref, isInspiration)
                if (isInspiration) {
                    // An inspiration entry is returned directly, without the itinerary lookup
                    // below.
                    return PreviousEntry.PreviousEntryIsInspiration(ref)
                }
                try {
                    val lastLoggedItinerary = db.itineraryDao.findByRefNumber(ref)
                    if (lastLoggedItinerary == null) {
                        LogUtils.logThrowable(Exception("Last logged itinerary was null"))
                        itineraryHolder.resetItinerary()
                        PreviousEntry.Other
                    } else {
                        itineraryHolder.setItinerary(lastLoggedItinerary)
                        PreviousEntry.PreviousEntryIsItinerary(lastLoggedItinerary.id)
                    }
                } catch (e: SQLException) {
                    LogUtils.logThrowable(e)
                    itineraryHolder.resetItinerary()
                    PreviousEntry.Other
                }
            }
        }
    }

    class PasscodeAlreadyLoggedException : Exception()

    companion object {
        /**
         * The class's simple name, used as the log tag by the logWithTag calls.
         */
        val TAG: String = ItineraryObservables::class.java.simpleName
    }
}
