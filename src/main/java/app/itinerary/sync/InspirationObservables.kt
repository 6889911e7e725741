/*
 * Keeps locally stored inspirations, with their overlay rows, overlay images and image asset
 * records, in step with server responses, and answers lookups by id or reference code.
 * createInspiration and updateInspiration are the write entry points and call each other. Update
 * finds a stored match, compares it with a model built from the response, deletes vanished rows
 * and merges the rest through updateInspirationRows. It falls back to create when nothing matches
 * or the ids differ. Deletion always goes children first: local image files, asset rows, image
 * rows, row records, then the inspiration. The Rx wrappers run their database work on
 * subscription, except getInspiration, which reads the stored entry as soon as it is called.
 */
package app.itinerary.sync

import android.content.Context
import android.text.TextUtils
import app.buttons.LookupResult
import app.inject.prefs.DownloadTaskManager
import app.database.DatabaseManager
import app.optional.Optional
import app.storage.files.OfflineMapPaths
import app.storage.files.deleteFile
import app.storage.files.getFileName
import app.util.removeMatchingRows
import app.util.shouldRefresh
import app.util.ThreadLogger
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase
import galsatia.pgs.com.galsatia.components.network.model.inspiration.InspirationResponse
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiException
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiRequest
import galsatia.pgs.com.galsatia.components.services.downloaders.InspirationWorker
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.assets.Asset
import galsatia.pgs.com.galsatia.model.inspirations.Inspiration
import galsatia.pgs.com.galsatia.model.inspirations.OverlayImageDb
import galsatia.pgs.com.galsatia.model.inspirations.OverlayRow
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import java.sql.SQLException
import java.util.ArrayList
import java.util.Arrays
import java.util.Date

/**
 * Holds no mutable state besides the comparator, and nearly all persistence goes through db.
 * galsatiaDatabase and internalFileUtils are touched only when removeInspiration deletes a
 * single-itinerary inspiration. applicationContext is used only to enqueue InspirationWorker.
 */
class InspirationObservables(
       private val applicationContext: Context,
       private val api: GalsatiaApiRequest,
       private val db: DatabaseManager,
       private val galsatiaDatabase: GalsatiaDatabase,
       private val internalFileUtils: OfflineMapPaths,
       downloadTaskManager: DownloadTaskManager
) {

    /**
     * Sorts by ascending id, so incoming ids 7, 3, 5 become 3, 5, 7 before the element-by-element
     * comparison in updateInspirationRows.
     */
    private val imageComparator = Comparator<OverlayImageDb> { object1, object2 -> object1.id.compareTo(object2.id) }


    /**
     * The lock is this instance's monitor, and only this method takes it, so concurrent merges on
     * one instance run one after another while the other methods do not wait.
     */
    @Synchronized
    private fun updateInspirationRows(oldRows: List<OverlayRow>, newRows: MutableList<OverlayRow>, inspiration: Inspiration): Inspiration {
        LogUtils.logInfoWithTag(TAG, "updating inspiration rows")

        // Each incoming row is matched to a stored row by id. A match is updated in place and
        // saved; a row with no match is stored as new together with all of its images. The mapped
        // values are discarded, so map is used only for its side effects.
        newRows.toList().map {
            val row = this.findMatchingRow(it, oldRows)
            when {
                row != null -> {
                    // this is the row that is getting updated
                    this.updateRow(row, it)

                    // update existing images or add new, if needed
                    val oldSortedList = row.overlayImageDbs
                    // This aliases the incoming row's own list, so the sort below reorders it in
                    // place.
                    val updatedSortedList = it.overlayImageDbs
                    updatedSortedList.sortWith(imageComparator)
                    // Arrays.equals compares position by position using each element's equals, so
                    // the same images in a different order count as unequal.
                    if (!Arrays.equals(oldSortedList.toTypedArray(), updatedSortedList.toTypedArray())) {
                        LogUtils.logInfoWithTag(TAG, "image list not equal")
                        val newList = ArrayList(updatedSortedList)
                        val oldList = ArrayList(oldSortedList)
                        val oldRowList = oldRows
                        val updatedRowList = newRows
                        // This strips the stored rows out of the caller's own list; the walk
                        // runs over a copy taken before it started.
                        updatedRowList.removeAll(oldRowList)
                        // These two removals are set differences by equals. With stored {A, B} and
                        // incoming {B, C}, oldList ends as {A}, which is deleted, and newList ends
                        // as {C}, which is created.
                        oldList.removeAll(newList)
                        newList.removeAll(oldSortedList)
                        LogUtils.logInfoWithTag(TAG, "Found " + newList.size + " images to change and " + oldList.size + " to remove")
                        this.removeImages(oldList)
                        this.createImageAssets(newList, row, inspiration)

                        // These are the incoming images that were not just created. Continuing the
                        // example, {B, C} minus {C} leaves {B}, whose URL is copied onto the
                        // stored record.
                        val changedList = ArrayList(it.overlayImageDbs)
                        changedList.removeAll(newList)
                        this.updateImages(changedList)
                    } else {
                        // Even when the lists are equal, every image is reloaded by id and its
                        // imageUrl is written back.
                        val list = it.overlayImageDbs
                        this.updateImages(list)
                    }

                    // Saves the position and title that updateRow copied onto the stored row.
                    db.overlayRowDao.createOrUpdate(row)
                }
                else -> {
                    // new row, so it is created together with its images
                    LogUtils.logInfoWithTag(TAG, "Row not found. Adding as new one")
                    // The row is linked to the inspiration and saved first, so createImageAsset
                    // can point each image at an already saved row.
                    this.createRow(inspiration, it)
                    it.overlayImageDbs.forEach { image ->
                        this.createImageAsset(inspiration, it, image)
                    }
                }
            }
        }

        return inspiration
    }

    /**
     * Removes the inspiration with its rows and images, then removes asset rows whose
     * inspiration_id column equals the inspiration's id. An SQLException propagates to the caller;
     * removeInspiration catches it.
     */
    @Throws(SQLException::class)
    fun deleteInspirationData(inspiration: Inspiration) {
        deleteInspiration(inspiration)
        db.deleteRowsByLong(inspiration.id, "inspiration_id", db.assetDao)
    }

    /**
     * The test is for a null localPath only, so an asset whose localPath is an empty string is not
     * passed on again.
     */
    private fun queueMissingImageAssets(inspiration: Inspiration) {
        inspiration.overlayRows.forEach { row ->

            row.overlayImageDbs.forEach { image ->
                if (image.asset.url != null && image.asset.localPath == null) { // download missing asset file
                    this.createImageAsset(inspiration, row, image)
                }
            }
        }
    }

    /**
     * If an entry with the response's full reference code is already stored, the work is handed to
     * updateInspiration. Otherwise a new inspiration is built from the response and stored. The
     * two branches return as described in the comments below.
     */
    fun createInspiration(itinerary: Itinerary?, inspirationResponse: InspirationResponse): Inspiration {

        ThreadLogger.logMessage(TAG, "Creating inspiration with refNumber: ${itinerary?.refNumber}")

        // let's check if the inspiration is already in our db
        val existingInspiration = db.inspirationDao.getInspirationByReference(inspirationResponse.fullReferenceCode)

        return if (existingInspiration != null) { // inspiration is already in our db, update it and return it
            this.updateInspiration(itinerary, inspirationResponse)
            // The entry is read again after updateInspiration ran, since that call may delete it
            // and store a different one.
            return db.inspirationDao.getInspirationByReference(inspirationResponse.fullReferenceCode) ?: existingInspiration
        } else {
            // OK - we don't have existing one so we are creating it
            val inspiration = Inspiration().updateFrom(inspirationResponse)
            // The operator logo and its last-update value are taken from the itinerary only when
            // an itinerary is given.
            itinerary?.let {
                inspiration.withOperatorLogo(it.operatorLogo)
                inspiration.withOperatorLogoLastUpdate(it.operatorLogoLastUpdate)
            }

            // For example, refNumber "ABC" with a type other than "inspiration" attaches the
            // inspiration to that itinerary. A null or empty refNumber, or type "inspiration",
            // makes it a separate inspiration instead.
            if (itinerary?.refNumber != null && itinerary.refNumber.isNotEmpty() && itinerary.type != "inspiration") {
                //add inspiration to existing itinerary
                itinerary.mInspiration = inspiration
            } else {
                //this is separate inspiration not related to any itinerary
                inspiration.isSeparateInspiration = true
                // A non-null itinerary with a non-null inspirationsLabel supplies the label; in
                // every other case the response's label is used.
                inspiration.menuLabel = itinerary?.inspirationsLabel ?: inspirationResponse.label
            }

            // updating inspiration
            inspiration.loginTime = Date() //save the loginTime
            // The inspiration is saved before its rows and images, so they are written after the
            // record they point to.
            db.inspirationDao.createOrUpdate(inspiration)
            LogUtils.logInfoForClass(InspirationObservables::class.java, "Created inspiration: $inspiration")

            // create rows within this inspiration
            inspirationResponse.getMappedOverlayRows().forEach { row ->
                this.createRow(inspiration, row)
                row.overlayImageDbs.forEach { image ->
                    this.createImageAsset(inspiration, row, image)
                }
            }

            // Only separate inspirations enqueue InspirationWorker here, keyed by the stored id;
            // ones attached to an itinerary do not.
            if (inspiration.isSeparateInspiration) {
                InspirationWorker.enqueueInspirationWork(applicationContext, inspiration.id)
            }

            inspiration
        }
    }


    /**
     * Reuses the image's existing asset record when there is one, deleting its local file first if
     * the path is non-empty. It then overwrites type, url, fileName and both links. The asset is
     * saved before the image, so the image references a saved asset; the asset and the image point
     * at each other.
     */
    private fun createImageAsset(inspiration: Inspiration, row: OverlayRow, overlayImage: OverlayImageDb) {

        // we are reusing the existing asset entry
        val asset = overlayImage.asset?.let { existingAsset ->
            // we need to delete the file if already existing
            existingAsset.localPath?.let {
                if (!TextUtils.isEmpty(it)) {
                    deleteFile(it)
                }
            }

            existingAsset
        } ?: Asset()

        asset.type = "OVERLAY_IMG"
        asset.url = overlayImage.imageUrl
        // The file name is derived from the image URL through getFileName.
        asset.fileName = getFileName(overlayImage.imageUrl)
        asset.inspiration = inspiration
        asset.overlayImageDb = overlayImage
        db.assetDao.createOrUpdate(asset)
        LogUtils.logInfoWithTag(TAG, "Created overlay image asset: $asset")

        // database
        overlayImage.asset = asset
        overlayImage.overlayRow = row
        db.overlayImageDao.createOrUpdate(overlayImage)
        LogUtils.logInfoWithTag(TAG, "Created inspiration row image: $overlayImage")
    }

    /**
     * Each image gets its own asset through createImageAsset, all under the same row and
     * inspiration.
     */
    private fun createImageAssets(images: List<OverlayImageDb>, row: OverlayRow, inspiration: Inspiration) {
        LogUtils.logInfoWithTag(TAG, "create and download new images")
        images.forEach { this.createImageAsset(inspiration, row, it) }
    }


    private fun createRow(inspiration: Inspiration, row: OverlayRow) {
        row.inspiration = inspiration
        db.overlayRowDao.createOrUpdate(row)
        LogUtils.logInfoWithTag(TAG, "Created inspiration row: $row")
    }

    /**
     * For each image, the local file is deleted when its path is non-empty, then the asset row,
     * then the image row. An empty list does nothing and logs nothing.
     */
    private fun removeImages(images: List<OverlayImageDb>) {
        if (images.isNotEmpty()) {
            LogUtils.logInfoWithTag(TAG, "Removing images")
            images.forEach { image ->
                val asset = image.asset

                if (!TextUtils.isEmpty(asset.localPath)) {
                    deleteFile(asset.localPath!!)
                }

                db.assetDao.delete(image.asset)
                db.overlayImageDao.delete(image)
            }
        }
    }

    /**
     * Rows are deleted first, each with its images and assets. The returned count comes from the
     * inspiration DAO's delete.
     */
    private fun deleteInspiration(inspiration: Inspiration): Int {
        inspiration.overlayRows.forEach { this.deleteRow(it) }
        return db.inspirationDao.delete(inspiration)
    }

    /**
     * The lookup goes through itineraryDao, and removal runs with force false, so reference
     * history is kept. A non-removable entry keeps its separate flag unchanged and is saved again.
     * A missing id logs a warning. An SQLException is logged and not rethrown.
     */
    fun removeInspirationById(inspirationId: Long) {
        try {
            val inspiration = db.itineraryDao.findInspirationById(inspirationId)
            if (inspiration != null) {
                LogUtils.logInfoWithTag(TAG, "Removing inspiration.")
                this.removeInspiration(inspiration, false)
            } else {
                LogUtils.logWarning("Not removing inspiration. Inspiration not found.")
            }
        } catch (e: SQLException) {
            LogUtils.logThrowable(e)
        }

    }

    /**
     * A missing reference code throws inside fromCallable, so the Single ends in error. Removal
     * runs with force true. The token call is made only when the inspiration was actually removed
     * and has a firebaseToken. That call's errors are turned into Unit, so a failed token removal
     * still completes successfully.
     */
    fun removeInspirationForRefCode(refCode: String): Single<Unit> {
        return Single
                .fromCallable {
                    val inspiration = db.inspirationDao.getInspirationByReference(refCode)
                            ?: throw Exception()
                    Pair(this.removeInspiration(inspiration, force = true), inspiration)
                }
                .flatMap { (removed, inspiration) ->
                    if (removed && inspiration.firebaseToken != null) {
                        api.removeTokenForEntry(inspiration.firebaseToken!!, inspiration.referenceCode)
                                .map {}
                                .onErrorReturn {}
                    } else Single.just(Unit)
                }
    }

    /**
     * Deletes every image's local file, asset row and image row before deleting the row itself.
     * Returns the count from the row DAO's delete.
     */
    private fun deleteRow(row: OverlayRow): Int {
        row.overlayImageDbs.forEach { image ->
            val asset = image.asset
            if (!TextUtils.isEmpty(asset.localPath)) {
                deleteFile(asset.localPath!!)
            }
            db.assetDao.delete(image.asset)
            db.overlayImageDao.delete(image)
        }

        return db.overlayRowDao.delete(row)
    }

    /**
     * An empty list does nothing and logs nothing.
     */
    private fun deleteRows(rows: List<OverlayRow>) {
        if (rows.isNotEmpty()) {
            LogUtils.logInfoWithTag(TAG, "removing rows")
            rows.forEach { this.deleteRow(it) }
        }
    }

    /**
     * Runs synchronously on the calling thread.
     */
    fun getInspirationById(id: Long): Inspiration {
        return db.inspirationDao.queryForId(id)
    }

    /**
     * Runs synchronously and returns whatever the asset DAO finds for this inspiration id.
     */
    fun getInspirationAssets(id: Long): List<Asset> {
        return db.assetDao.findAssetsByInspiration(id)
    }

    /**
     * The query is deferred until subscription, and any exception it throws reaches subscribers as
     * onError through fromCallable. A missing id becomes NotFoundLookupResult carrying the id as
     * text.
     */
    fun observeInspirationById(id: Long): Observable<LookupResult> {
        return Observable.fromCallable {
            db.inspirationDao.queryForId(id)
                    ?.let { LookupResult.InspirationLookupResult(it, false) }
                    ?: LookupResult.NotFoundLookupResult(id.toString())
        }
    }

    /**
     * A missing entry emits NotFoundLookupResult. An SQLException is logged and then passed to
     * onError.
     */
    fun observeInspirationByRefNumber(refNumber: String): Single<LookupResult> {
        return Single.create(SingleOnSubscribe<LookupResult> {
            try {
                val inspiration = db.inspirationDao.getInspirationByReference(refNumber)

                val retVal = when (inspiration) {
                    null -> LookupResult.NotFoundLookupResult(refNumber)
                    else -> LookupResult.InspirationLookupResult(inspiration, false)
                }

                it.onSuccess(retVal)
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
                it.onError(e)
            }
        })
    }

    /**
     * Linear scan returning the first stored row with the same id, or null. updateInspirationRows
     * runs it once for each incoming row.
     */
    private fun findMatchingRow(newRow: OverlayRow, oldRows: List<OverlayRow>): OverlayRow? {
        oldRows.forEach { if (newRow.id == it.id) return it }
        return null
    }


    /**
     * Fetches the itinerary for refNumber, builds an Itinerary from the response body and merges
     * that body's inspiration response through updateInspiration. The result is empty when nothing
     * changed or a database error occurred. An unsuccessful response or a null body throws
     * GalsatiaApiException with the HTTP message and code, which the stream emits as an error.
     */
    fun refreshInspiration(refNumber: String): Observable<Optional<Inspiration?>> {

        LogUtils.logInfoWithTag(TAG, "Refreshing inspiration with refNumber: $refNumber")

        ThreadLogger.logMessage(TAG, "refreshInspiration on main thread!")
        return api.getItinerary(refNumber).flatMap { itineraryJson ->

            if (itineraryJson.isSuccessful && itineraryJson.body() != null) {
                val responseJson = itineraryJson.body()!!
                val itinerary = Itinerary(responseJson)

                val inspirationJson = responseJson.getInspirationResponse()!!
                Single.just(this.updateInspiration(itinerary, inspirationJson)).toObservable()

            } else {
                throw GalsatiaApiException(itineraryJson.message(), itineraryJson.code())
            }
        }
    }

    /**
     * Returns the inspiration stored in the DB, refreshing it from the server when it is older than 24h
     * or a refresh is forced. Emits an empty optional when the inspiration is not stored.
     */
    fun getInspiration(refNumber: String, forceRefresh: Boolean): Observable<Optional<Inspiration?>> {

        val inspiration = db.inspirationDao.getInspirationByReference(refNumber)

        // if inspiration already exists we need to check if it is older than 24h. If older, we need to update it.
        return if (inspiration != null) {
            // Refreshing needs network access and emits the stored inspiration as read after the
            // refresh, whether or not anything changed.
            return if (inspiration.shouldRefresh(forceRefresh, 86400000, System.currentTimeMillis())) {
                // The shouldRefresh threshold of 86400000 ms is 24 × 60 × 60 × 1000. If the
                // request fails, this Observable errors instead of falling back to the stored
                // copy.
                refreshInspiration(refNumber).map { Optional<Inspiration?>(db.inspirationDao.getInspirationByReference(refNumber)) }
            } else { // inspiration already exists in our db
                Observable.just(Optional(inspiration))
            }
        } else {
            // Nothing is fetched for an inspiration that is not stored; only stored entries are
            // ever refreshed.
            Observable.just(Optional(null))
        }
    }

    /**
     * With force set, the reference history for the code is deleted first, whatever the outcome. A
     * single-itinerary inspiration has its data, notifications and map removed, and the method
     * returns true even if that cleanup hits an SQLException. Any other inspiration is kept and
     * saved, with its separate flag cleared under force, and the method returns false. The force
     * history delete and that save can still throw SQLException.
     */
    @Throws(SQLException::class)
    private fun removeInspiration(inspiration: Inspiration, force: Boolean): Boolean {
        if (force) {
            db.referenceHistoryDao.deleteByReferenceCode(inspiration.referenceCode)
        }

        return if (inspiration.isSingleItineraryInspiration) {
            LogUtils.logInfoWithTag(TAG, "Inspiration ${inspiration.referenceCode} can be removed.")

            try {
                // clear app entries
                deleteInspirationData(inspiration)
                // clear travel entries
                galsatiaDatabase.notificationDao.clearItinerary(inspiration.id)
                // clear maps
                internalFileUtils.deleteMap(inspiration.id)
            } catch (e: SQLException) {
                LogUtils.logWarning("Couldn't remove inspiration data.")
            }

            LogUtils.logInfoWithTag(TAG, "Inspiration removed!")
            true
        } else {
            LogUtils.logInfoWithTag(TAG, "Inspiration ${inspiration.referenceCode} can not be removed!")
            if (force) {
                inspiration.isSeparateInspiration = false
            }
            db.inspirationDao.createOrUpdate(inspiration)
            LogUtils.logInfoWithTag(TAG, "Inspiration marked as separate: ${inspiration.isSeparateInspiration}")
            false
        }
    }

    /**
     * Copies only position and title; the caller handles the images.
     */
    private fun updateRow(oldRow: OverlayRow, newRow: OverlayRow): OverlayRow {
        LogUtils.logInfoWithTag(TAG, "updating existing row")

        oldRow.position = newRow.position
        oldRow.title = newRow.title

        return oldRow
    }


    /**
     * Updates the stored inspiration from the response, or creates it when no stored one matches.
     *
     * @return the updated or created inspiration, or an empty optional when nothing changed
     */
    fun updateInspiration(itinerary: Itinerary?, inspirationResponse: InspirationResponse): Optional<Inspiration?> {

        // The stored match is looked up in one of three ways, chosen by whether an itinerary is
        // given and whether it has a non-empty refNumber.
        try {
            // database
            val inspirationByItineraryIdOrInspirationId: Inspiration? = when {

                // The itinerary id and the response id are both asserted non-null here. A match by
                // either id is attached to the itinerary and saved before any comparison. Without
                // such a match, lookup falls back to the full reference code, and the result is
                // marked separate only when its itineraries are null.
                itinerary != null && itinerary.refNumber != null && itinerary.refNumber.isNotEmpty() -> {
                    db.itineraryDao.findInspirationByIdOrInspirationId(itinerary.id!!, inspirationResponse.id!!)?.let {
                        itinerary.mInspiration = it
                        db.inspirationDao.createOrUpdate(it)
                        it
                    } ?: db.inspirationDao.getInspirationByReference(inspirationResponse.fullReferenceCode)?.apply {
                        // an inspiration without itineraries is marked as separate
                        if (this.itineraries == null) {
                            isSeparateInspiration = true
                        }
                    }
                }
                // An itinerary without a usable reference number is looked up by full reference
                // code only, and a stored match is treated as a separate inspiration.
                itinerary != null -> db.inspirationDao.getInspirationByReference(inspirationResponse.fullReferenceCode)?.apply { isSeparateInspiration = true }
                else -> { // here itinerary is null, so this is a separate inspiration
                    db.inspirationDao.getInspirationByReference(inspirationResponse.fullReferenceCode)?.apply { isSeparateInspiration = true }
                }
            }


            // This model is built from the response only to compare against the stored entry and
            // to supply the incoming rows; it is never saved itself.
            val updatedInspiration = Inspiration().updateFrom(inspirationResponse)
            if (itinerary != null) {
                updatedInspiration.withOperatorLogo(itinerary.operatorLogo)
                updatedInspiration.withOperatorLogoLastUpdate(itinerary.operatorLogoLastUpdate)
            }


            // we've got the existing inspiration so we need to check if something changed
            return if (inspirationByItineraryIdOrInspirationId != null) {
                // OK - inspiration is not null!

                // if inspirations are not the same we need to reload
                if (inspirationByItineraryIdOrInspirationId.id == updatedInspiration.id) {
                    // check if there are any changed fields of the inspiration object or in inspiration rows
                    val inspirationModelEquals: Boolean = inspirationByItineraryIdOrInspirationId == updatedInspiration
                    // Runs on the stored entry whether or not any change is found.
                    queueMissingImageAssets(inspirationByItineraryIdOrInspirationId)

                    // Which fields count as a change is decided by Inspiration's equals.
                    return if (!inspirationModelEquals) {

                        LogUtils.logInfoWithTag(TAG, "Inspiration model not equal")

                        // OK we've got updated inspiration so we need to save it to the database
                        if (itinerary != null) {
                            inspirationByItineraryIdOrInspirationId.withOperatorLogo(itinerary.operatorLogo)
                            inspirationByItineraryIdOrInspirationId.withOperatorLogoLastUpdate(itinerary.operatorLogoLastUpdate)
                        }

                        // Response values are applied to the stored entity before the rows are
                        // merged. The entity is saved again once the merge is done.
                        db.inspirationDao.updateFromResponse(inspirationByItineraryIdOrInspirationId, inspirationResponse)

                        // Copies of both row lists, so the removals below do not touch the
                        // entities' own collections.
                        val oldList = ArrayList(inspirationByItineraryIdOrInspirationId.overlayRows)
                        val newList = ArrayList(updatedInspiration.overlayRows)

                        // overlayRows
                        LogUtils.logInfoWithTag(TAG, "comparing overlayRows")
                        val updatedRows = ArrayList(newList)
                        val oldRows = ArrayList(oldList)

                        // notExisting is the same list as oldRows. After removeAll it holds the
                        // stored rows that equal no incoming row. With stored {R1, R2} and
                        // incoming {R2, R3}, it ends as {R1}.
                        val notExisting = oldRows
                        notExisting.removeAll(newList)
                        // The result of removeMatchingRows against the incoming rows is copied,
                        // and that copy is what gets deleted.
                        val rowsToRemove = removeMatchingRows(notExisting, updatedRows).toList()

                        if (rowsToRemove.isNotEmpty()) {
                            LogUtils.logInfoWithTag(TAG, "Inspiration rows to remove: " + rowsToRemove.size)
                        }

                        // Obsolete rows are deleted before the merge, and the merge still receives
                        // the full stored list taken earlier.
                        this.deleteRows(rowsToRemove)
                        this.updateInspirationRows(oldList, updatedRows, inspirationByItineraryIdOrInspirationId)

                        db.inspirationDao.createOrUpdate(inspirationByItineraryIdOrInspirationId)

                        Optional(inspirationByItineraryIdOrInspirationId)
                    } else {
                        LogUtils.logInfoWithTag(TAG, "no changes in inspiration")
                        Optional(null)
                    }
                } else {
                    // A different id means the stored entry, with its rows and images, is deleted
                    // and rebuilt through createInspiration. That call then looks the reference
                    // code up again.
                    LogUtils.logInfoWithTag(TAG, "New itinerary Id! Creating as new and removing old one")
                    this.deleteInspiration(inspirationByItineraryIdOrInspirationId)
                    Optional(this.createInspiration(itinerary, inspirationResponse))
                }
            } else {
                Optional(this.createInspiration(itinerary, inspirationResponse))
            }
        } catch (e: SQLException) {
            // A database failure returns an empty optional, the same result as an unchanged
            // inspiration.
            LogUtils.logWarning(e.message)
            return Optional(null)
        }
    }

    /**
     * Each image passed in must already be stored under its id, or the non-null assertion throws.
     * Only imageUrl is copied onto the stored record before it is updated.
     */
    private fun updateImages(images: List<OverlayImageDb>) {
        images.forEach {
            val image = db.overlayImageDao.queryForId(it.id)!!
            image.imageUrl = it.imageUrl
            db.overlayImageDao.update(image)
        }
    }


    companion object {
        /**
         * The simple class name, used as the log tag throughout.
         */
        private val TAG = InspirationObservables::class.java.simpleName
    }
}
