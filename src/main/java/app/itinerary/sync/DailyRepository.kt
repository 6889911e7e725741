/*
 * Stores an itinerary's daily entries from server responses in the local database and reads them
 * back as view models. createDailies inserts a fresh row for each response. updateDailies loads
 * the stored dailies, deletes those the response no longer lists, then syncs each response by id
 * and lastUpdate, replacing menu buttons and reconciling documents and their assets.
 * loadViewModels reads stored dailies, optionally keeps one per day, refreshes related location,
 * asset and weather rows, and builds DailyViewModel objects. Both write paths call reportStart for
 * "brief" on the download task manager once their Single succeeds.
 */
package app.itinerary.sync

import android.text.TextUtils
import app.database.DatabaseManager
import app.inject.prefs.DownloadTaskManager
import app.util.ThreadLogger
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase
import galsatia.pgs.com.galsatia.components.network.model.DailyResponse
import galsatia.pgs.com.galsatia.components.network.model.DocumentResponse
import galsatia.pgs.com.galsatia.components.network.model.weather.WeatherForecast
import galsatia.pgs.com.galsatia.features.daily.model.DailyViewModel
import galsatia.pgs.com.galsatia.model.Daily
import galsatia.pgs.com.galsatia.model.DailyDocument
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.assets.Asset
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import app.itinerary.sync.AssetHelper.deleteAssetWithFile
import app.itinerary.sync.AssetHelper.updateAssetUrl
import app.itinerary.sync.AssetHelper.createAsset

class DailyRepository(private val db: DatabaseManager,
                      private val galsatiaDatabase: GalsatiaDatabase,
                      private val downloadTaskManager: DownloadTaskManager,
                      private val gsonWithNulls: Gson) {

    fun createDailies(itinerary: Itinerary,
                      dailyResponseList: List<DailyResponse>): Single<List<Daily>> {
        ThreadLogger.logForClass(DailyRepository::class.java, "Creating dailies")
        // The not-null assertion throws before any database work if the itinerary has no id.
        val itineraryId = itinerary.id!!
        markEmptyDailies(itineraryId, dailyResponseList)
        // withIndex gives each response its list index, which becomes Daily.position, so three
        // responses get positions 0, 1 and 2. The writes inside map run on subscription, not when
        // this method is called.
        return Observable.fromIterable(dailyResponseList.withIndex())
                .map {
                    val position = it.index
                    val dailyResponse = it.value
                    //create daily
                    val daily = createDaily(position, dailyResponse, itinerary)
                    //create menu buttons
                    db.menuButtonDao.createFromResponses(dailyResponse.menu, daily)
                    //create documents
                    createDocuments(dailyResponse.documents, itinerary, daily)
                    daily
                }
                .toList()
                .doOnSuccess {
                    // With an empty response list, toList still emits an empty list, so this runs
                    // after markEmptyDailies has reported the error.
                    invalidateBrief(itinerary.id)
                }
    }

    /**
     * Acts only on an empty list, reporting an error for the "brief" task of this itinerary;
     * otherwise it does nothing.
     */
    private fun markEmptyDailies(itineraryId: Long, dailyResponseList: List<DailyResponse>) {
        if(dailyResponseList.isEmpty()) {
            downloadTaskManager.reportError(itineraryId, "brief")
            LogUtils.logInfoForClass(DailyRepository::class.java, "Set DAILY as empty")
        }
    }

    fun updateDailies(itinerary: Itinerary,
                      dailyResponse: List<DailyResponse>): Single<List<Daily>> {
        ThreadLogger.logForClass(DailyRepository::class.java, "updating dailies")
        // DailyMergeMapper receives the stored dailies, deletes the ones missing from the
        // response, then creates, updates or keeps each response in order.
        return db.dailyDao.getByItineraryIdAsync(itinerary.id!!)
                .flatMap(DailyMergeMapper(dailyResponse, itinerary))
                .doOnSuccess{
                    invalidateBrief(itinerary.id)
                }
    }

    fun loadAllViewModels(itinerary: Itinerary) : Single<List<DailyViewModel>> {
        // The not-null assertion throws if the itinerary has no departure date; this variant
        // neither groups by day nor skips location data.
        return loadViewModels(itinerary, itinerary.departureDate!!, false, false)
    }

    fun loadViewModels(itinerary: Itinerary, departureDate : Long, skipLocation : Boolean, groupByDay: Boolean): Single<List<DailyViewModel>> {
        return db.dailyDao.getByItineraryIdAsync(itinerary.id)
                .toObservable()
                .flatMap(DailyGroupingMapper(groupByDay))
                .map {
                    val location = it.location
                    if (location != null && !skipLocation) {
                        // buildViewModel reads the location's weatherList and asset, so those rows
                        // are refreshed here first. When skipLocation is true, both this step and
                        // the location part of buildViewModel are skipped.
                        db.locationDao.refresh(location)
                        val locationDocs = location.asset
                        locationDocs?.let {
                            db.assetDao.refresh(locationDocs)
                        }
                        val weatherForecasts = location.weatherList
                        weatherForecasts?.forEach {
                            db.weatherDao.refresh(it)
                        }
                    }
                    db.assetDao.refresh(it.dailyPhoto)
                    buildViewModel(itinerary, it, departureDate, skipLocation)
                }
                .toList()

    }

    /**
     * The DAILY_IMAGE asset is created only when the response has a photo URL; otherwise the daily
     * is stored without a photo.
     */
    private fun createDaily(position: Int,
                            dailyResponse: DailyResponse,
                            itinerary: Itinerary): Daily {
        //create asset
        val imageUrl = dailyResponse.dailyPhoto
        val image = if (imageUrl != null)
            db.assetDao.createAsset(imageUrl, itinerary, "DAILY_IMAGE")
        else null

        val daily = Daily(
            dailyResponse.id,
            dailyResponse.day,
            position,
            dailyResponse.headline,
            dailyResponse.shortInformation,
            dailyResponse.lastUpdate,
            image,
            itinerary,
            dailyResponse.location)
        db.dailyDao.create(daily)
        LogUtils.logInfoForClass(DailyRepository::class.java, "created ${daily}")
        return daily
    }

    private fun buildViewModel(itinerary: Itinerary,
                               daily: Daily,
                               departureDate: Long,
                               skipLocation: Boolean): DailyViewModel {
        // Looked up only when the daily has a location. The nesting lookup is by location
        // id.
        var nestedItineraryId : Long? = daily.location?.id?.let {
            // The nested-itinerary lookup does not check skipLocation, so it runs whenever the
            // daily has a location id.
            galsatiaDatabase.nestedItineraryDao.findNestedForLocation(it.toLong())?.nestedItineraryId
        }
        val dailyViewModel = DailyViewModel(itinerary, daily, departureDate, nestedItineraryId)
        val mapPoint = daily.location
        if (mapPoint != null && !skipLocation) {
            val weatherForecasts = mapPoint.weatherList
            if (!weatherForecasts.isNullOrEmpty()) {
                // Only the first forecast in the list is shown.
                val weatherForecast = weatherForecasts.first()
                val weatherForecastJson = weatherForecast.json

                // A null or empty JSON string leaves weatherForecast null; otherwise gsonWithNulls
                // parses it into a WeatherForecast.
                dailyViewModel.weatherForecast = if (!TextUtils.isEmpty(weatherForecastJson)) {
                    gsonWithNulls.fromJson(weatherForecastJson, WeatherForecast::class.java)
                } else {
                    null
                }
            }

            val asset = mapPoint.asset
            // The location PDF is attached only if it is downloaded and has the
            // "LOCATION_DOCS" type.
            if (asset != null && !TextUtils.isEmpty(asset.localPath) && asset.type == "LOCATION_DOCS") {
                dailyViewModel.locationPdf = asset
            }
        }
        val dailyPhotoRef = daily.dailyPhoto
        if(dailyPhotoRef != null ) {
            // The photo is loaded again by id rather than taken from the daily's reference.
            dailyViewModel.dailyImage = db.assetDao.queryForId(dailyPhotoRef.id)
        }
        return dailyViewModel
    }

    /**
     * A null document list does nothing. Each document gets a DAILY_DOC asset only if its
     * attachment has a file URL, while the webpage URL is stored on the document itself.
     */
    private fun createDocuments(documents: List<DocumentResponse>?, itinerary: Itinerary, daily: Daily) {
        documents?.forEach { documentResponse ->
            //create document asset
            val attachmentUrl = documentResponse.attachment?.fileUrl
            val attachment = if (attachmentUrl != null)
                db.assetDao.createAsset(attachmentUrl, itinerary, "DAILY_DOC")
            else null

            //create document
            val dailyDocument = DailyDocument(
                    documentResponse.id,
                    documentResponse.lastUpdate,
                    documentResponse.name,
                    daily,
                    attachment,
                    documentResponse.attachment?.webpageUrl)
            db.dailyDocumentDao.create(dailyDocument)
        }
    }

    /**
     * There are three cases. A daily not yet stored is created. One whose lastUpdate differs is
     * rewritten by updateDaily. One with an equal lastUpdate is returned as stored, including its
     * stored position.
     */
    private fun syncDaily(position: Int,
                          dailyResponse: DailyResponse,
                          itinerary: Itinerary): Daily {

        val daily = if (db.dailyDao.idExists(dailyResponse.id)) {
            val dbDaily = db.dailyDao.queryForId(dailyResponse.id)
            when (dailyResponse.lastUpdate == dbDaily.lastUpdate) {
                false -> updateDaily(position, dbDaily, dailyResponse, itinerary)
                else -> {
                    db.assetDao.refresh(dbDaily.dailyPhoto)
                    val fileAsset = dbDaily.dailyPhoto
                    fileAsset?.let {
                        // In the unchanged case the photo URL is replaced only if the file has no
                        // local path and the response has a non-empty URL.
                        if (fileAsset.localPath.isNullOrEmpty()) {
                            val newFileUrl = dailyResponse.dailyPhoto
                            if (newFileUrl != null && !newFileUrl.isEmpty()) {
                                updateAsset(fileAsset.id, newFileUrl)
                            }
                        }
                    }
                    dbDaily
                }
            }
        } else {
            createDaily(position, dailyResponse, itinerary)
        }
        return daily
    }

    /**
     * The photo asset is resolved before the row is rewritten. With a URL and an existing photo,
     * that asset row is reused with the new URL. With a URL but no photo, a new DAILY_IMAGE asset
     * is created. Without a URL, the stored photo and its file are deleted and the daily gets no
     * photo.
     */
    private fun updateDaily(position: Int,
                            dbDaily: Daily,
                            dailyResponse: DailyResponse,
                            itinerary: Itinerary): Daily {
        val dailyUrl = dailyResponse.dailyPhoto
        // a missing url or asset drops the stored photo
        val dailyAsset = (if (dailyUrl != null) {
            dbDaily.dailyPhoto?.id?.let { updateAsset(it, dailyUrl) }
                ?: db.assetDao.createAsset(dailyUrl, itinerary, "DAILY_IMAGE")

        } else null) ?: run {
            dbDaily.dailyPhoto?.let {
                removeAsset(it.id)
            }
            null
        }

        // A new Daily built from the response fields is passed to update, so every column takes
        // the response value and the new position.
        val daily = Daily(
            dailyResponse.id,
            dailyResponse.day,
            position,
            dailyResponse.headline,
            dailyResponse.shortInformation,
            dailyResponse.lastUpdate,
            dailyAsset,
            itinerary,
            dailyResponse.location)
        db.dailyDao.update(daily)
        LogUtils.logInfoForClass(DailyRepository::class.java, "created ${daily}")
        return daily
    }

    /**
     * Returns the same loaded object after its URL is changed, so the caller links that existing
     * row instead of a new one.
     */
    private fun updateAsset(id: Int, newUrl: String): Asset {
        val assetDao = db.assetDao
        val oldAsset = assetDao.queryForId(id)
        assetDao.updateAssetUrl(oldAsset, newUrl)
        return oldAsset
    }

    /**
     * Loads the asset by id and deletes it through deleteAssetWithFile, which takes the asset
     * object.
     */
    private fun removeAsset(idToDelete: Int) {
        val oldAsset = db.assetDao.
            queryForId(idToDelete)
        db.assetDao.deleteAssetWithFile(oldAsset)
        LogUtils.logInfoForClass(DailyRepository::class.java, "Removed ${oldAsset}")
    }

    /**
     * Works in two passes. The first deletes this daily's stored documents that the DAO returns
     * for the response ids, along with their PDF assets. The second inserts or updates every
     * document in the response. Both passes skip a null list.
     */
    private fun updateDocuments(documents: List<DocumentResponse>?,
                                daily: Daily) {
        documents?.let {

            val toDeleteList = mutableListOf<Long>()
            documents.forEach { docResponse ->
                val remoteId = docResponse.id
                // Documents without a remote id are left out of the id list.
                if (remoteId != null) toDeleteList.add(remoteId)
            }
            val obsoleteDocuments = db.dailyDocumentDao.getRemovedByDailyId(toDeleteList, daily.id)
            obsoleteDocuments.forEach {
                it.pdfAsset?.let { asset ->
                    removeAsset(asset.id)
                }
                db.dailyDocumentDao.delete(it)
            }
        }

        documents?.forEach { response ->
            if (!db.dailyDocumentDao.idExists(response.id)) {
                //insert
                val attachmentUrl = response.attachment?.fileUrl
                val attachment = if (attachmentUrl != null)
                    // The not-null assertion throws if the daily has no itinerary.
                    db.assetDao.createAsset(attachmentUrl, daily.itinerary!!, "DAILY_DOC")
                else null
                val dailyDocument = DailyDocument(
                    response.id,
                    response.lastUpdate,
                    response.name,
                    daily,
                    attachment,
                    response.attachment?.webpageUrl)
                db.dailyDocumentDao.create(dailyDocument)
            } else {
                val dbDocument = db.dailyDocumentDao.queryForId(response.id)
                // As with dailies, an equal lastUpdate keeps the stored row and a different one
                // triggers updateDocument.
                val docDateEqual = response.lastUpdate == dbDocument.lastUpdate
                when (docDateEqual) {
                    false -> updateDocument(dbDocument, response, daily)
                    else -> {
                        db.assetDao.refresh(dbDocument.pdfAsset)

                        val documentAsset = dbDocument.pdfAsset
                        // The URL is touched only when the stored asset has a non-empty URL and no
                        // local file. It takes the response's file URL, which is null if the
                        // response has no attachment.
                        if (documentAsset != null && documentAsset.url?.isNotEmpty() == true) {
                            if (documentAsset.localPath.isNullOrEmpty()) {
                                documentAsset.url = response.attachment?.fileUrl
                                db.assetDao.update(documentAsset)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirrors updateDaily. An existing PDF asset is reused with the new URL, one is created if
     * missing, and a missing URL deletes the stored asset with its file. The row is then rewritten
     * with every response field.
     */
    private fun updateDocument(document: DailyDocument,
                               response: DocumentResponse,
                               daily: Daily) {
        val dailyDocumentUrl = response.attachment?.fileUrl
        // a missing url or asset drops the stored attachment
        val docAsset = (if (dailyDocumentUrl != null) {
            document.pdfAsset?.let { asset -> updateAsset(asset.id, dailyDocumentUrl) }
                ?: db.assetDao.createAsset(dailyDocumentUrl, daily.itinerary!!, "DAILY_DOC")

        } else null) ?: run {
            document.pdfAsset?.let {
                removeAsset(it.id)
            }
            null
        }
        db.dailyDocumentDao.update(
            DailyDocument(response.id,
                response.lastUpdate,
                response.name,
                daily,
                docAsset,
                response.attachment?.webpageUrl)
        )
    }

    /**
     * Called after both create and update succeed, so the "brief" task is reported as started for
     * this itinerary.
     */
    private fun invalidateBrief(itineraryId : Long) {
        downloadTaskManager.reportStart(itineraryId, "brief")
    }

    // passes only dailies that are no longer in the response
    class DailyResponseFilter(private val dailyResponses: List<DailyResponse>)
        : Predicate<Daily> {
        override fun test(daily: Daily): Boolean {
            // Matching is by id only, so with stored ids 1, 2, 3 and response ids 2, 3, only daily
            // 1 passes.
            return !dailyResponses.any { it.id == daily.id }
        }
    }

    /**
     * With groupByDay, dailies are grouped by day and only the one with the lowest position in
     * each group is kept. For example, day 1 at positions 4 and 2 keeps position 2. Groups keep
     * the order in which their day first appears. Without grouping, the list passes through
     * unchanged.
     */
    class DailyGroupingMapper(val groupByDay: Boolean) : Function<List<Daily>, Observable<Daily>> {
        override fun apply(dailies: List<Daily>): Observable<Daily> {
            var reducedList = dailies

            if (groupByDay) {
                reducedList = dailies.groupBy { item ->
                    item.day
                }.flatMap { group ->
                    group.value
                        .sortedWith(DailyComparator())
                        .take(1)
                }
            }

            return Observable.fromIterable(reducedList)
        }

        private class DailyComparator : Comparator<Daily> {
            override fun compare(o1: Daily, o2: Daily): Int {
                // Sorts in ascending position, so take(1) in apply keeps the earliest position in
                // each day.
                return compareValues(o1.position, o2.position)
            }
        }
    }

    /**
     * This is an inner class so it can use the repository's db and its private syncDaily and
     * updateDocuments.
     */
    private inner class DailyMergeMapper(private val dailyResponses: List<DailyResponse>,
                                         private val itinerary: Itinerary) : Function<List<Daily>, Single<List<Daily>>> {

        override fun apply(dbDailies: List<Daily>): Single<List<Daily>> {
            // Deletion completes as a whole before DailySyncMapper runs, so a response can never
            // be matched against a daily that is being removed.
            return deleteRemovedDailies(dbDailies, dailyResponses)
                .map(DailySyncMapper())
        }

        private fun deleteRemovedDailies(dbDailies: List<Daily>,
                                         dailyResponses: List<DailyResponse>) : Single<List<Daily>> {
            // For each stored daily the response no longer lists, dependent rows go first: the
            // photo asset, menu buttons, each document's PDF asset, then the document rows. The
            // daily row is deleted last.
            return Observable.fromIterable(dbDailies)
                .filter(DailyResponseFilter(dailyResponses))
                .doOnNext { daily ->
                    db.assetDao.delete(daily.dailyPhoto)
                    LogUtils.logInfoForClass(DailyRepository::class.java, "deleted asset for daily ${daily.id}")
                    db.menuButtonDao.deleteByDailyId(daily.id)
                    LogUtils.logInfoForClass(DailyRepository::class.java, "deleted menu for daily ${daily.id}")
                    daily.documents?.forEach {
                        db.assetDao.delete(it.pdfAsset)
                        LogUtils.logInfoForClass(DailyRepository::class.java, "deleted asset for Daily document ${daily.id}")
                    }
                    db.dailyDocumentDao.deleteByDailyId(daily.id)
                    LogUtils.logInfoForClass(DailyRepository::class.java, "deleted documents for Daily ${daily.id}")
                    db.dailyDao.delete(daily)
                    LogUtils.logInfoForClass(DailyRepository::class.java, "deleted ${daily}")
                }.toList()
        }



        private inner class DailySyncMapper : Function<List<Daily>, List<Daily>> {
            /**
             * Walks the responses in order, so each index becomes that daily's position and the
             * result keeps the response order. Every daily then has its menu buttons replaced and
             * its documents reconciled, whether it was created, updated or kept.
             */
            override fun apply(dbDailys: List<Daily>) : List<Daily> {
                val updatedDailies = ArrayList<Daily>(dailyResponses.size)
                dailyResponses.forEachIndexed { index, dailyResponse ->
                    val daily = syncDaily(
                        index,
                        dailyResponse,
                        itinerary)
                    db.menuButtonDao.replaceForDaily(dailyResponse.menu, daily)
                    updateDocuments(dailyResponse.documents, daily)
                    updatedDailies.add(daily)
                }
                return updatedDailies
            }
        }
    }
}
