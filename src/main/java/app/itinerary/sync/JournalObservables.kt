/*
 * Keeps an itinerary's journal notes in the local database in step with the backend through RxJava
 * chains. Local edits do not call the network; they set a sync action string ("post_addition",
 * "post_edition", "delete" or "none"). synchronise later pulls remote notes and merges them into
 * the database, sends pending deletions, then posts additions and edits and resets their action to
 * "none". Note images live in Asset rows whose files are copied from a picked path or downloaded
 * through AssetHelper. On the read side, getJournalItems turns stored notes into display items,
 * newest first, and marks a note as owned when its username matches the client's name.
 */
package app.itinerary.sync

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.DisplayMetrics
import app.database.DatabaseManager
import app.util.ScreenSize
import app.storage.files.OfflineMapPaths
import app.storage.files.copyFile
import app.storage.files.deleteFile
import app.storage.files.getFileName
import app.util.ThreadLogger
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.sql.SQLException
import java.util.ArrayList
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import kotlin.Pair
import okhttp3.OkHttpClient
import org.joda.time.DateTime
import galsatia.pgs.com.galsatia.components.network.model.journal.JournalRequestBody
import galsatia.pgs.com.galsatia.components.network.model.journal.PostJournalJson
import galsatia.pgs.com.galsatia.components.network.model.journal.PostJournalUserJson
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiRequest
import galsatia.pgs.com.galsatia.features.journals.view.model.JournalItem
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager
import galsatia.pgs.com.galsatia.model.Client
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.assets.Asset
import galsatia.pgs.com.galsatia.model.journal.Journal
import galsatia.pgs.com.galsatia.utils.TimeMath
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import app.itinerary.sync.AssetHelper.deleteAssetWithFile

class JournalObservables(
        applicationContext: Context,
        db: DatabaseManager,
        api: GalsatiaApiRequest,
        firebaseManager: FirebaseManager,
        internalFileUtils: OfflineMapPaths,
        okHttpClient: OkHttpClient
) {
    private val context: Context = applicationContext
    private val database: DatabaseManager = db
    private val api: GalsatiaApiRequest = api
    private val firebaseManager = firebaseManager
    private val internalFileUtils = internalFileUtils
    private val okHttpClient: OkHttpClient = okHttpClient
    /**
     * Read only by upsertJournal, where it turns on logging of each old/new pair being compared.
     */
    private var verbose = false
    /**
     * Delay applied to the results of addJournal and updateJournalByUuid; each one reaches the
     * subscriber 500 ms after the database work is done.
     */
    private val delayMillis: Long = 500

    /**
     * Loads the itinerary and resolves the display name, then stores a new note marked
     * "post_addition" so the next sync posts it. It then copies the picked image, if any, into the
     * asset's file. singleOrError makes the returned Single fail if the chain completes without
     * emitting a journal.
     */
    fun addJournal(itineraryId: Long, journalNote: String?, imagePath: String?, day: Int): Single<Journal> {
        return database.itineraryDao.getById(itineraryId).toObservable()
                .flatMap { itinerary ->
                    getClientNameObservable(itineraryId).flatMap { friendlyName ->
                        val asset: Asset?
                        if (!TextUtils.isEmpty(imagePath)) {
                            asset = Asset()
                            asset.itinerary = itinerary
                            asset.type = "JOURNAL_IMAGE"
                            // The asset is stored before the journal so that the journal row saved
                            // below refers to an already stored asset.
                            database.assetDao.createOrUpdate(asset)
                        } else {
                            asset = null
                        }
                        val journal = Journal()
                        journal.itinerary = itinerary
                        journal.content = journalNote
                        journal.owner = true
                        journal.syncAction = "post_addition"
                        journal.username = friendlyName
                        journal.day = day
                        // addedAt and lastUpdated get the same instant; updateExistingJournal
                        // later compares lastUpdated against the backend's value.
                        val now = TimeMath.convertFromMillis(System.currentTimeMillis())
                        journal.addedAt = now
                        journal.lastUpdated = now
                        journal.asset = asset
                        database.journalDao.createOrUpdate(journal)
                        // The journal is already saved at this point. A path to a file that does
                        // not exist is skipped, which leaves an asset row with no file.
                        if (!imagePath.isNullOrEmpty()) {
                            val newImage = File(imagePath)
                            if (newImage.exists()) {
                                LogUtils.logInfoWithTag(TAG, "Note image $imagePath")
                                val fileName = newImage.name
                                asset?.fileName = fileName
                                LogUtils.logInfoWithTag(TAG, "Note image fileName $fileName")
                                try {
                                    // asset is non-null here because it was created under the same
                                    // non-empty imagePath check. When getAssetFile returns null,
                                    // nothing is copied and imageLastUpdated stays unset.
                                    val assetFile = AssetHelper.getAssetFile(internalFileUtils, database.assetDao, asset!!)
                                    if (assetFile != null) {
                                        if (!assetFile.exists()) {
                                            assetFile.createNewFile()
                                        }
                                        LogUtils.logInfoWithTag(TAG, "Note image assetPath ${assetFile.absolutePath}")
                                        copyFile(newImage, assetFile)
                                        asset.localPath = assetFile.absolutePath
                                        database.assetDao.createOrUpdate(asset)
                                        // imageLastUpdated equals addedAt, so a new note's image
                                        // time matches its creation time. The journal is saved a
                                        // second time to store it.
                                        journal.setImageLastUpdated(journal.addedAt)
                                        database.journalDao.createOrUpdate(journal)
                                    }
                                } catch (exception: IOException) {
                                    LogUtils.logThrowable(exception)
                                    // An exception thrown inside flatMap reaches the subscriber as
                                    // onError of the returned Single.
                                    throw IllegalStateException("Error copying image", exception)
                                }
                            }
                        }
                        Observable.just(journal)
                    }
                }
                .delay(delayMillis, TimeUnit.MILLISECONDS)
                .singleOrError()
    }

    /**
     * Stores a backend note that has no local match. An asset row is created even when the note
     * has no photo; url and fileName are filled only when photo is non-empty. The JournalData uses
     * the same journal as old and new, with shouldDownload true and a non-null asset, so
     * handleJournalData always takes its download branch for notes created here.
     */
    private fun createJournal(itinerary: Itinerary, journal: Journal): Single<Journal> {
        return Single.fromCallable {
            val asset = Asset()
            asset.itinerary = itinerary
            val url = journal.photo
            if (!TextUtils.isEmpty(url)) {
                asset.fileName = getFileName(url)
                asset.url = url
            }
            asset.type = "JOURNAL_IMAGE"
            database.assetDao.createOrUpdate(asset)
            LogUtils.logInfoWithTag(TAG, "new $asset")
            journal.asset = asset
            journal.itinerary = itinerary
            database.journalDao.createOrUpdate(journal)
            LogUtils.logInfoWithTag(TAG, "new $journal")
            return@fromCallable JournalData(journal, true, asset, journal)
        }
                .flatMap { data -> handleJournalData(data) }
    }

    /**
     * indexOf relies on Journal.equals. For example, with local [A, B] and incoming B, the index
     * is 1, so the stored B is passed as oldJournal to updateExistingJournal; an incoming C gives
     * -1 and is created.
     */
    private fun upsertJournal(localJournals: List<Journal>, journal: Journal, itinerary: Itinerary): Single<Journal> {
        val i = localJournals.indexOf(journal)
        return if(i != -1) {
            val oldJournal = localJournals[i]
            if (verbose) {
                LogUtils.logInfoWithTag(TAG, "comparing:\nold:$oldJournal\nnew:$journal")
            }
            updateExistingJournal(itinerary, journal, oldJournal)
        } else {
            createJournal(itinerary, journal)
        }
    }

    /**
     * The work runs when the Single is subscribed. The asset and its file are removed first,
     * blocking on deleteAsset, and then the row. The result is true only when exactly one row was
     * deleted.
     */
    private fun deleteLocalJournal(journal: Journal): Single<Boolean> {
        LogUtils.logInfoWithTag(TAG, "deleting $journal")
        return Single.create<Boolean> { observer ->
            if(journal.asset != null) {
                deleteAsset(journal.asset).blockingGet()
            }
            val updated = database.journalDao.delete(journal)
            LogUtils.logInfoWithTag(TAG, "deleted $journal")
            observer.onSuccess(updated == 1)
        }
    }

    /**
     * The local row is removed only after the API call succeeds. If the call fails, the row keeps
     * "delete" and is retried on the next sync.
     */
    private fun requestJournalDelete(journal: Journal, clientName: String?, refNumber: String): Single<Journal> {
        LogUtils.logInfoWithTag(TAG, "requesting delete of $journal")
        return api.deleteJournal(refNumber, journal.uuid, clientName)
                .map {
                    database.journalDao.delete(journal)
                    LogUtils.logInfoWithTag(TAG, "deleted $journal")
                    journal
                }
    }

    /**
     * Deletes locally every stored journal that is not contained, by equals, in the backend list.
     * It emits the deleted journals themselves, not the boolean results. Example: old [A, B, C]
     * and new [B] delete A and C, giving a list that holds A and C.
     */
    private fun deleteRemovedJournals(oldJournals: List<Journal>, newJournals: ArrayList<Journal>): Single<List<Journal>> {
        return Observable.fromIterable(oldJournals)
                .filter { !newJournals.contains(it) }
                .flatMapSingle { deleteLocalJournal(it).map { ix -> it } }
                .toList()
    }

    /**
     * A download happens only when it was requested and there is an asset. The downloaded asset
     * (pair.first) then replaces the new journal's asset, and the new journal is emitted.
     * Otherwise the old journal is emitted unchanged.
     */
    private fun handleJournalData(data: JournalData): Single<Journal> {
        return if (data.shouldDownload && data.oldAsset != null) {
            AssetHelper
                    .downloadAssetWithResult(internalFileUtils, database.assetDao, okHttpClient, data.oldAsset)
                    .map<Journal> { pair ->
                        data.newJournal?.asset = pair.first
                        return@map data.newJournal
                    }

        } else Single.just(data.oldJournal)
    }

    /**
     * Sends a delete request for each stored note marked "delete". Any failed request fails the
     * whole list. The name sent comes from getFriendlyName, which does not look up the client
     * table.
     */
    private fun postDeletedJournals(itinerary: Itinerary): Single<List<Journal>> {
        ThreadLogger.logForClass(JournalObservables::class.java, "filtering and posting deleted journals")

        return queryJournalsByStatus(itinerary.getId()!!, "delete").toObservable()
                .flatMap { journals -> Observable.fromIterable(journals) }
                .flatMapSingle { journal ->
                    requestJournalDelete(journal, getFriendlyName(itinerary), itinerary.refNumber)
                }
                .toList()
    }

    /**
     * Fetches the GCM token once. It then collects notes marked "post_addition" or "post_edition",
     * builds a request body for each, posts it, checks the response and marks the note synced. A
     * response that lists invalid notes fails the Completable, so notes not yet handled keep their
     * pending action.
     */
    private fun postEditedJournals(itinerary: Itinerary): Completable {
        ThreadLogger.logForClass(JournalObservables::class.java, "filtering and posting edited/created journals")
        return firebaseManager.getGcmToken().flatMapCompletable { gcmToken ->
            queryJournalsByStatuses(
                    itinerary.id!!, "post_addition", "post_edition").toObservable()
                    .flatMap { journals -> Observable.fromIterable(journals) }
                    .flatMapSingle { journal -> postJournal(journal, gcmToken, getFriendlyName(itinerary)) }
                    .flatMapSingle { pair -> api.postJournal(itinerary.refNumber, pair.first).map { Pair(it, pair.second) } }
                    .flatMapSingle(
                            { pair ->
                                if (pair.first.invalidNotes.isNullOrEmpty())
                                    // The Pair carries the local journal through the API call so
                                    // that markJournalSynced can act on it.
                                    Single.just(pair.second)
                                else
                                    Single.error(IllegalStateException("Posted note is not valid"))
                            })
                    .flatMapCompletable { journal -> markJournalSynced(journal) }
        }
    }

    /**
     * A missing client becomes an error instead of a null value. A SQLException is logged and also
     * passed on as an error.
     */
    private fun getClient(id: Long, name: String): Single<Client> {
        return Single.create { observer: SingleEmitter<Client> ->
            try {
                val client = database.clientDao.findClientByName(id, name)
                if (client == null) {
                    observer.onError(IllegalStateException("404 no such client"))
                    return@create
                }
                observer.onSuccess(client)
            } catch (exception: SQLException) {
                LogUtils.logThrowable(exception)
                observer.onError(exception)
            }
        }
    }

    /**
     * Which rows count as pending is decided by findPendingByItinerary in the DAO.
     */
    private fun getJournalsByItinerary(id: Long): Single<List<Journal>> {
        return Single.create { observer: SingleEmitter<List<Journal>> ->
            try {
                observer.onSuccess(database.journalDao.findPendingByItinerary(id))
            } catch (exception: SQLException) {
                LogUtils.logThrowable(exception)
                observer.onError(exception)
            }
        }
    }

    /**
     * RxJava 2 does not accept null values, so an unknown uuid ends as an error rather than an
     * empty result. A non-null asset is refreshed so that fields such as localPath are loaded
     * before callers read them.
     */
    fun getByUUID(uuid: String): Single<Journal> {
        return Single.create { observer: SingleEmitter<Journal> ->
            observer.onSuccess(database.journalDao.queryForId(uuid))
        }
                .doOnSuccess {
                    if (null != it.asset) {
                        database.assetDao.refresh(it.asset)
                    }
                }
    }

    /**
     * A note that was never posted is simply removed, since the backend does not hold it. Any
     * other note is only marked "delete" and saved; postDeletedJournals removes it on the next
     * sync. The result is true when exactly one row was updated or deleted.
     */
    fun deleteJournal(uuid: String): Single<Boolean> {
        return getByUUID(uuid)
                .flatMap { journal ->
                    if (journal.syncAction == "post_addition") {
                        return@flatMap deleteLocalJournal(journal)
                    }
                    journal.syncAction = "delete"
                    LogUtils.logInfoWithTag(TAG, "marked as deleted $journal")
                    Single.just(database.journalDao.update(journal) == 1)
                }
    }

    /**
     * oldJournal is the result when nothing is downloaded. newJournal receives the downloaded
     * asset, and oldAsset is the asset to download.
     */
    private data class JournalData internal constructor(
            val oldJournal: Journal,
            val shouldDownload: Boolean,
            val oldAsset: Asset? = null,
            val newJournal: Journal? = null
    )

    /**
     * Uses leadName when the itinerary has no clientName. Otherwise it looks up the client by
     * itinerary id and name and prefers its friendly name, falling back to fullname. A missing
     * client fails the stream.
     */
    private fun getClientNameObservable(itineraryId: Long): Observable<String> {
        return database.itineraryDao.getById(itineraryId).toObservable()
                .flatMap { itinerary ->
                    if (TextUtils.isEmpty(itinerary.clientName)) {
                        return@flatMap Observable.just(itinerary.leadName)
                    } else {
                        return@flatMap getClient(itineraryId, itinerary.clientName)
                                .map { client -> if(TextUtils.isEmpty(client.getFriendlyName())) client.fullname else client.getFriendlyName() }
                                .toObservable()
                    }
                }
    }

    /**
     * Returns the raw clientName without a client lookup. This can differ from the friendly name
     * that addJournal stores in journal.username.
     */
    private fun getFriendlyName(itinerary: Itinerary): String {
        return if (TextUtils.isEmpty(itinerary.clientName)) {
            itinerary.leadName
        } else {
            itinerary.clientName
        }
    }

    /**
     * Each incoming note is matched against the local list read before deleteRemovedJournals ran.
     * The result holds one journal per incoming note.
     */
    private fun mergeJournals(localJournals: List<Journal>, newJournals: List<Journal>, itinerary: Itinerary
    ): Single<List<Journal>> {
        return Observable.fromIterable(newJournals)
                .flatMapSingle { newJournal -> upsertJournal(localJournals, newJournal, itinerary) }
                .toList()
    }


    fun getJournalItems(
            itineraryId: Long,
            isSBISharingEnabled: Boolean): Single<List<JournalItem>> {
        return mapToJournalItems(getFilteredJournals(itineraryId), isSBISharingEnabled)
    }

    /**
     * The relative time text is computed from addedAt but is shown only when lastUpdated is set;
     * with no lastUpdated the text is just ":". If generateTimeAgo returns T, a username of "Sam"
     * with sharing enabled gives "T Sam:", and with sharing off gives "T:". A null day or owner
     * makes the !! throw.
     */
    fun toJournalItem(journal: Journal,
                      currentDate: DateTime,
                      isSBISharingEnabled: Boolean): JournalItem {
        val photo = if (journal.asset != null) journal.asset.localPath else null
        val lastModified =
                if (journal.lastUpdated != null)
                    TimeMath.generateTimeAgo(context, currentDate, journal.addedAt!!)
                else ""

        val dateTextBuilder = StringBuilder(lastModified)

        if (journal.username != null && isSBISharingEnabled) {
            dateTextBuilder.append(' ').append(journal.username)
        }
        dateTextBuilder.append(':')

        return JournalItem(journal.uuid, journal.day!!, null, dateTextBuilder.toString(), journal.content, photo, journal.owner!!)
    }

    /**
     * A single currentDate is used, so all items in one list are aged against the same moment.
     * Each asset is refreshed before toJournalItem reads its localPath.
     */
    private fun mapToJournalItems(
            listObservable: Observable<List<Journal>>,
            isSBISharingEnabled: Boolean): Single<List<JournalItem>> {
        val currentDate = DateTime()
        return listObservable
                .flatMap { reqs -> Observable.fromIterable(reqs) }
                .doOnNext { journal ->
                    if (journal.asset != null) {
                        database.assetDao.refresh(journal.asset)
                    }
                }
                .map { req -> toJournalItem(req, currentDate, isSBISharingEnabled) }
                .toList()
    }

    /**
     * A note is owned when it has no username, or when its username equals the resolved client
     * name. The comparator returns the later addedAt minus the earlier one. For example, addedAt
     * 100 for journal1 and 200 for journal2 gives 100, which is positive, so journal2 sorts first.
     */
    private fun getFilteredJournals(itineraryId: Long): Observable<List<Journal>> {
        return getClientNameObservable(itineraryId)
                .flatMap { friendlyNameOrFullName ->
                    getJournalsByItinerary(itineraryId).toObservable()
                            .flatMap { journals -> Observable.fromIterable(journals) }
                            .doOnNext { journal ->
                                journal.owner = TextUtils.isEmpty(journal.username) ||
                                        !TextUtils.isEmpty(journal.username) && journal.username == friendlyNameOrFullName
                            }
                            // newest first
                            .toSortedList { journal1, journal2 ->
                                Integer.parseInt((journal2.addedAt!! - journal1.addedAt!!).toString())
                            }
                            .toObservable()
                }
    }

    fun synchroniseByRefNumber(refNumber: String): Completable {
        return database.itineraryDao
                .getByReferenceNumber(refNumber)
                .flatMapCompletable { itinerary ->
                    synchronise(itinerary)
                }
    }

    /**
     * The asset is refreshed so that deleteAssetWithFile sees the stored file path. The result is
     * true when exactly one row was deleted.
     */
    private fun deleteAsset(asset: Asset): Single<Boolean> {
        return Single.create<Boolean> { observer ->
            database.assetDao.refresh(asset)
            val t = database.assetDao.deleteAssetWithFile(asset)
            LogUtils.logInfoWithTag(TAG, "deleted $asset")
            observer.onSuccess(t == 1)
        }
    }

    /**
     * Returns whether the caller may download the image again. With no local file, it returns
     * true. If the incoming note has no imageLastUpdated, it deletes the file and returns true. If
     * the stored note has none, it keeps the file and returns true. Equal times keep the file and
     * return false. Different times, for example T1 stored against T2 incoming, delete the file
     * and return true.
     */
    private fun deleteStaleAssetFile(
            asset: Asset, newJournal: Journal, oldJournal: Journal): Boolean {
        var deletedFile = false
        if (TextUtils.isEmpty(asset.localPath)) {
            return true
        }
        if (null == newJournal.imageLastUpdated) {
            deleteFile(asset.localPath)
            LogUtils.logInfoWithTag(TAG, "Cleaned file ${asset.localPath}")
            asset.localPath = null
            deletedFile = true
            return deletedFile
        }
        if (null == oldJournal.imageLastUpdated) {
            return true
        }
        if (newJournal.imageLastUpdated == oldJournal.imageLastUpdated) {
            return false
        }
        deleteFile(asset.localPath)
        LogUtils.logInfoWithTag(TAG, "Cleaned file $asset")
        asset.localPath = null
        return true
    }

    fun synchroniseJournalsById(itineraryId: Long): Completable {
        return database.itineraryDao
                .getById(itineraryId)
                .flatMapCompletable { itinerary ->
                    synchronise(itinerary)
                }
    }

    /**
     * Pull and merge run first, then deletions are posted, then additions and edits; each step
     * starts only after the previous one succeeds, and any error stops the rest. Pulling first
     * does not touch notes marked "post_addition", because updateJournals reads only "none",
     * "delete" and "post_edition" rows.
     */
    private fun synchronise(itinerary: Itinerary): Completable {
        ThreadLogger.logForClass(JournalObservables::class.java, "synchronising")
        return updateJournals(itinerary)
                .flatMap { journals -> postDeletedJournals(itinerary) }
                .flatMapCompletable { journals -> postEditedJournals(itinerary) }
    }

    /**
     * If the note's action changed while the post was in flight, for example from "post_edition"
     * to "delete", the stored value differs from journal.syncAction. In that case it is left
     * alone, so the next sync handles it.
     */
    private fun markJournalSynced(journal: Journal): Completable {
        return Completable.create { emitter: CompletableEmitter ->
            try {
                val actionByUuid = database.journalDao.getSyncActionByUuid(journal.uuid)
                // reset only if the stored action still matches the posted one
                if(actionByUuid == journal.syncAction) {
                    journal.syncAction = "none"
                    database.journalDao.update(journal)
                }
                emitter.onComplete()
            } catch (exception: SQLException) {
                LogUtils.logThrowable(exception)
                emitter.onError(exception)
            }
        }
    }

    /**
     * Updates content and lastUpdated. An unposted note keeps "post_addition" so it is still
     * posted as an addition, while any other note becomes "post_edition". A note without an asset
     * gets one. A new image path copies the file and sets imageLastUpdated. The same path changes
     * nothing. An empty path while a file was attached clears the image references and sets
     * imageLastUpdated.
     */
    private fun updateJournal(journal: Journal, content: String?, imagePath: String?): Single<Journal> {
        return Single.create { emitter: SingleEmitter<Journal> ->
            val now = TimeMath.convertFromMillis(System.currentTimeMillis())
            journal.lastUpdated = now
            journal.content = content
            if (journal.syncAction != "post_addition") {
                journal.syncAction = "post_edition"
            }
            var asset = journal.asset
            if (null == asset) {
                LogUtils.logWarningWithTag(TAG, "Creating asset for old journal")
                asset = Asset()
                asset.itinerary = journal.itinerary
                asset.type = "JOURNAL_IMAGE"
                database.assetDao.createOrUpdate(asset)
                journal.asset = asset
            }
            if (!TextUtils.isEmpty(imagePath)) {
                if (imagePath != asset.localPath) {
                    val newImage = File(imagePath!!)
                    if (newImage.exists()) {
                        LogUtils.logInfoWithTag(TAG, "Note image: $imagePath")
                        val fileName = newImage.name
                        asset.fileName = fileName
                        LogUtils.logInfoWithTag(TAG, "Note image fileName $fileName")
                        try {
                            val assetFile = AssetHelper.getAssetFile(internalFileUtils, database.assetDao, asset)
                            if (assetFile != null) {
                                LogUtils.logInfoWithTag(TAG, "Note image assetPath ${assetFile.absolutePath}")
                                copyFile(newImage, assetFile)
                                asset.localPath = assetFile.absolutePath
                                database.assetDao.createOrUpdate(asset)
                                // Uses the same instant as lastUpdated above.
                                journal.setImageLastUpdated(now)
                            }
                        } catch (exception: IOException) {
                            LogUtils.logThrowable(exception)
                            throw IllegalStateException("Cant copy file", exception)
                        }
                    }
                } else {
                    LogUtils.logInfoWithTag(TAG, "note image left the same")
                }
            } else {
                if(!TextUtils.isEmpty(asset.localPath)) {
                    LogUtils.logInfoWithTag(TAG, "imagePath is empty but previously it was not")
                    journal.photo = null
                    journal.setImageLastUpdated(now)
                    asset.localPath = null
                    asset.url = null
                    asset.fileName = null
                }
            }
            // The asset is saved in every case, and before the journal that refers to it.
            database.assetDao.createOrUpdate(asset)
            LogUtils.logInfoWithTag(TAG, "updated $asset")
            database.journalDao.createOrUpdate(journal)
            LogUtils.logInfoWithTag(TAG, "updated $journal")
            emitter.onSuccess(journal)
        }
    }

    fun updateJournalByUuid(journalUUID: String, content: String?, imagePath: String?): Single<Journal> {
        return getByUUID(journalUUID)
                .flatMap { journal -> updateJournal(journal, content, imagePath) }
                .delay(delayMillis, TimeUnit.MILLISECONDS)
    }

    /**
     * When the stored lastUpdated is later than the backend's, the local note wins and nothing is
     * downloaded; equal times go to the update branch. Otherwise the asset is refreshed and a
     * stale file removed. The incoming photo URL is then written to the asset, even when empty,
     * and the incoming note overwrites the row. The chain emits oldJournal unless a download runs.
     */
    private fun updateExistingJournal(itinerary: Itinerary, newJournal: Journal, oldJournal: Journal): Single<Journal> {
        return Single.fromCallable {
            val data: JournalData
            if (oldJournal.lastUpdated!! > newJournal.lastUpdated!!) {
                LogUtils.logInfoWithTag(TAG, "local is newer than received from backend")
                data = JournalData(oldJournal, false, null, null)
            } else {
                var didDeleteAsset = true
                val asset: Asset
                if (null != oldJournal.asset) {
                    asset = oldJournal.asset
                    database.assetDao.refresh(asset)
                    didDeleteAsset = deleteStaleAssetFile(asset, newJournal, oldJournal)
                } else {
                    asset = Asset()
                    asset.itinerary = oldJournal.itinerary
                    asset.type = "JOURNAL_IMAGE"
                }
                val url = newJournal.photo
                val shouldDownloadPhoto = !TextUtils.isEmpty(url)
                asset.url = url
                asset.fileName = getFileName(url)
                database.assetDao.createOrUpdate(asset)
                LogUtils.logInfoWithTag(TAG, "update $asset")
                newJournal.setItinerary(itinerary)
                newJournal.setAsset(asset)
                // The stored action is kept, so a pending edition or deletion survives the row
                // being overwritten with backend data.
                newJournal.syncAction = oldJournal.syncAction
                database.journalDao.update(newJournal)
                // matchesTimestamps only decides whether the update is logged.
                if (!newJournal.matchesTimestamps(oldJournal)) {
                    LogUtils.logInfoWithTag(TAG, "update $newJournal")
                }
                // Example: with stored and incoming imageLastUpdated equal, deleteStaleAssetFile
                // returns false, so no download happens even when a URL is present.
                data = JournalData(oldJournal, didDeleteAsset && shouldDownloadPhoto, asset, newJournal)
            }
            data
        }
                .flatMap { data -> handleJournalData(data) }
    }

    private fun queryJournalsByStatus(itineraryId: Long, status1: String): Single<List<Journal>> {
        return Single.create { observer: SingleEmitter<List<Journal>> ->
            try {
                observer.onSuccess(
                        database.journalDao.findByItineraryAndSyncAction(itineraryId, status1))
            } catch (exception: SQLException) {
                LogUtils.logThrowable(exception)
                observer.onError(exception)
            }
        }
    }

    /**
     * Runs one query per status and appends each result to a single list. For example, ("none",
     * "delete") with 2 and 1 matches gives 3 journals.
     */
    private fun queryJournalsByStatuses(itineraryId: Long, vararg statuses: String): Single<MutableList<Journal>> {
        return Observable.fromIterable(statuses.toList())
                .flatMap { status -> queryJournalsByStatus(itineraryId, status).toObservable() }
                .collect<MutableList<Journal>>(
                        { ArrayList() },
                        { journals1, journals2 -> journals1.addAll(journals2) })
    }

    /**
     * With the SBI feature off, no request is made and an empty list lets synchronise go on to its
     * posting steps. Otherwise it fetches remote notes and loads stored rows marked "none",
     * "delete" or "post_edition". Those missing remotely are deleted, and the rest are merged.
     */
    private fun updateJournals(itinerary: Itinerary): Single<List<Journal>> {
        ThreadLogger.logForClass(JournalObservables::class.java, "updating journals")

        if (!itinerary.isOperatorUserFeatureSbi) {
            LogUtils.logInfoWithTag(TAG, "SBI is disabled")
            return Single.just(listOf())
        }

        return this.api.getJournal(itinerary.refNumber)
                .flatMap { journalResponse ->
                    val networkJournals = journalResponse.notes
                    return@flatMap queryJournalsByStatuses(
                            itinerary.id!!,
                            "none", "delete", "post_edition")
                            .flatMap { dbJournals ->
                                deleteRemovedJournals(dbJournals, networkJournals!!)
                                        .flatMap { mergeJournals(dbJournals, networkJournals, itinerary) }
                            }
                }
    }

    /**
     * Builds the post body for one note. When the asset has a local file, Glide decodes it at no
     * more than the screen size and the bitmap is attached as PNG bytes. submit().get() blocks the
     * subscribing thread until decoding finishes.
     */
    private fun postJournal(journal: Journal, gcmToken: String, clientName: String): Single<Pair<JournalRequestBody, Journal>> {
        LogUtils.logInfoWithTag(TAG, "requesting post of $journal")
        return Single.create { emitter: SingleEmitter<Pair<JournalRequestBody, Journal>> ->
            val json = PostJournalJson.fromJournal(journal)
            if (journal.asset != null) {
                database.assetDao.refresh(journal.asset)
                if (!TextUtils.isEmpty(journal.asset.localPath)) {
                    val metrics: DisplayMetrics = ScreenSize.getDisplayMetrics(context)
                    try {
                        val bitmap = Glide.with(context)
                                .asBitmap()
                                .load(journal.asset.localPath)
                                .apply(RequestOptions().override(metrics.widthPixels, metrics.heightPixels))
                                .submit()
                                .get()
                        val stream = ByteArrayOutputStream()
                        // PNG is lossless, so the quality argument of 100 has no effect on the
                        // output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                        json.file = stream.toByteArray()
                    } catch (exception: InterruptedException) {
                        LogUtils.logThrowable(exception)
                        emitter.onError(exception)
                    } catch (exception: ExecutionException) {
                        LogUtils.logThrowable(exception)
                        emitter.onError(exception)
                    }
                }
            }
            val user = PostJournalUserJson(gcmToken, clientName)
            // The journal is paired with its request body so that later steps can mark it synced
            // after the API responds.
            emitter.onSuccess(JournalRequestBody(user, listOf(json)) to journal)
        }
    }

    companion object {
        /**
         * Tag used by every log call in this class.
         */
        val TAG: String = JournalObservables::class.java.simpleName
    }
}
