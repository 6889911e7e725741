/*
 * Loads the current itinerary with its day models, spreads journal entries into one LiveData list
 * per day, and saves, updates or deletes entries and exports images. Each asynchronous job is an
 * RxJava chain kept in its own Disposable field; starting a job disposes the previous run of the
 * same kind, and onCleared disposes them all. Results reach the UI as one-shot Event values posted
 * to private MutableLiveData, exposed through read-only LiveData getters. Call order matters:
 * loadItineraries sets itineraryId and fills dailyModels and journalItemsByDay, and
 * loadDailyJournals, saveJournal and sendJournal read those.
 */
package app.journal.viewmodel

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.DisplayMetrics
import android.widget.ImageView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.itinerary.sync.DailyRepository
import app.itinerary.sync.JournalObservables
import app.features.send.SendValidator
import app.util.Event
import app.util.SchedulerProvider
import app.ui.animation.LabelOffsetConfig
import app.ui.animation.ZoomConfig
import app.storage.files.savePickedImage
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.galsatia.apps.redmountain.R
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import org.joda.time.DateTime
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.features.daily.model.DailyViewModel
import galsatia.pgs.com.galsatia.features.journals.view.custom.AddNoteView
import galsatia.pgs.com.galsatia.features.journals.view.custom.DayIndicatorView
import galsatia.pgs.com.galsatia.features.journals.view.model.JournalItem
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.journal.Journal

/**
 * The constructor dependencies supply the itinerary (itineraryHolder), per-day models
 * (dailyObservables), journal storage (journalObservables) and the schedulers used by some chains;
 * other chains use Schedulers.io() and the Android main thread directly.
 */
class JournalViewModel(
    private val schedulersProvider: SchedulerProvider,
    private val journalObservables: JournalObservables,
    private val itineraryHolder: ItineraryHolder,
    private val dailyObservables: DailyRepository) : ViewModel() {

    /**
     * Stays 0 until loadItineraries copies the loaded itinerary's id here, and is then passed to
     * getJournalItems and addJournal.
     */
    var itineraryId: Long = 0

    /**
     * Written only by loadThumbnail, holding the last local path it handed to Glide.
     */
    var imageUrl: String? = null
        private set
    /**
     * Copied into every JournalItem built by this class.
     */
    var isLocalOnly: Boolean = false

    /**
     * When non-null, sendJournal updates the journal with this uuid instead of adding a new one.
     */
    var journalUuid: String? = null
    /**
     * Recorded by loadDailyJournals so callers can read which filter flags were last requested.
     */
    var isShowEmptyDays: Boolean = false
        private set
    var isShowAllDays: Boolean = false
        private set
    /**
     * Passed as the ordering flag to getJournalItems and toJournalItem.
     */
    var isNewestFirst = true
    /**
     * Each subscription field belongs to one kind of job, so a new call of that job cancels only
     * its own earlier run.
     */
    private var saveImageDisposable: Disposable? = null
    private var journalItemsDisposable: Disposable? = null
    private var favouriteDisposable: Disposable? = null
    private var journalSaveDisposable: Disposable? = null

    private var itinerariesDisposable: Disposable? = null
    private var pendingDisposable: Disposable? = null
    private var journalDisposable: Disposable? = null
    private var sendJournalDisposable: Disposable? = null
    private var imageDisposable: Disposable? = null


    /**
     * Each getter returns its private MutableLiveData typed as LiveData, so observers cannot post
     * values.
     */
    val journalItemUpdates: LiveData<Event<Pair<Int, JournalItem>>> get() = journalItemUpdatedEvent
    /**
     * The first element is a string resource id or null, the second the cause or null; several
     * failure paths post null to null.
     */
    val errorLiveData: LiveData<Event<Pair<Int?, Throwable?>>> get() = errorEvent
    val journalResult: LiveData<Event<Journal>> get() = journalEvent
    val selectedDayLiveData: LiveData<Event<Int>> get() = selectedDayEvent
    val journalItemLiveData: LiveData<Event<JournalItem>> get() = journalItemEvent
    val journalLiveData: LiveData<Journal> get() = journalData
    val refreshLiveData: LiveData<Event<Unit>> get() = refreshEvent
    val dailyDataLiveData: LiveData<Event<Triple<List<DailyViewModel>, Itinerary, Bundle?>>> get() = dailyDataEvent
    val imageUrlLiveData: LiveData<Event<String>> get() = imageUrlEvent
    val textLiveData: LiveData<Event<Pair<String?, String?>>> get() = textEvent
    val itineraryLiveData: LiveData<Event<Pair<Itinerary, Bundle?>>> get() = itineraryEvent

    val photoBtnModeLiveData: LiveData<Event<AddNoteView.PhotoBtnMode>> get() = photoBtnModeEvent
    val savedImagePathLiveData: LiveData<Event<String>> get() = savedImagePathEvent
    val canSaveLiveData: LiveData<Event<Boolean>> get() = canSaveEvent
    private val savedImagePathEvent = MutableLiveData<Event<String>>()
    private val canSaveEvent = MutableLiveData<Event<Boolean>>()
    private val photoBtnModeEvent = MutableLiveData<Event<AddNoteView.PhotoBtnMode>>()
    private val textEvent = MutableLiveData<Event<Pair<String?, String?>>>()
    private val selectedDayEvent = MutableLiveData<Event<Int>>()
    private val journalItemEvent = MutableLiveData<Event<JournalItem>>()
    private val journalEvent = MutableLiveData<Event<Journal>>()
    private val journalItemUpdatedEvent = MutableLiveData<Event<Pair<Int, JournalItem>>>()
    private val errorEvent = MutableLiveData<Event<Pair<Int?, Throwable?>>>()
    private val itineraryEvent = MutableLiveData<Event<Pair<Itinerary, Bundle?>>>()
    private val dailyDataEvent = MutableLiveData<Event<Triple<List<DailyViewModel>, Itinerary, Bundle?>>>()
    /**
     * Unlike the other streams this one holds a bare Journal, so a new observer still receives the
     * latest loaded journal.
     */
    private val journalData = MutableLiveData<Journal>()
    var imagePath: String? = null
    var journalTitle: String? = null
    private val imageUrlEvent = MutableLiveData<Event<String>>()
    private val refreshEvent = MutableLiveData<Event<Unit>>()
    /**
     * Both maps are keyed by the day's index in the list from loadItineraries; with no days or
     * hidden days only journalItemsByDay gets key 0.
     */
    val dailyModels = HashMap<Int, DailyViewModel>()
    val journalItemsByDay = HashMap<Int, MutableLiveData<List<JournalItem>>>()
    var pendingJournalId: String? = null

    /**
     * Example: with a model at position 2 whose dayNumber is 3 this returns 3; a missing position
     * or a null dayNumber gives 0.
     */
    fun getDayNumber(position: Int) = dailyModels[position]?.dayNumber ?: 0

    /**
     * Copies the picked content uri to a file through savePickedImage on the io thread, then on
     * the main thread publishes the resulting path or a generic error.
     */
    fun loadImage(applicationContext: Context, contentUri: Uri, displayMetrics: DisplayMetrics) {
        imageDisposable?.dispose()
        // A null path and a thrown exception both end in the same error event with no resource id.
        imageDisposable = Single.fromCallable { savePickedImage(applicationContext, contentUri, displayMetrics) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it == null)
                        errorEvent.postValue(Event(null to Exception("Error getting image")))
                    else {
                        // The field is set before posting, so an observer reacting to
                        // imageUrlEvent already sees the new imagePath.
                        imagePath = it
                        imageUrlEvent.postValue(Event(it))
                    }
                }, {
                    errorEvent.postValue(Event(null to Exception("Error getting image")))
                })
    }

    /**
     * Posts the journal with this uuid to journalData; a failure posts an error pair with no
     * resource id and no cause.
     */
    fun loadJournal(journalUUID: String) {
        journalDisposable?.dispose()

        journalDisposable = journalObservables.getByUUID(journalUUID).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    journalData.postValue(it)
                }, {
                    errorEvent.postValue(Event(null to null))
                })
    }

    /**
     * The bundle is not read here; it travels unchanged into itineraryEvent or dailyDataEvent so
     * the receiver can restore its state.
     */
    fun loadItineraries(bundle: Bundle?) {
        itinerariesDisposable?.dispose()
        itinerariesDisposable = itineraryHolder.getCachedOrLoad()
                .flatMap {
                    // This assignment runs on the io thread inside the chain, before any journal
                    // load that depends on itineraryId.
                    itineraryId = it.id
                    // The !! makes a non-null departureDate a precondition; the day models are
                    // paired with their itinerary so the subscriber receives both.
                    dailyObservables.loadViewModels(it, it.departureDate!!, skipLocation = true, groupByDay = true).map { daily ->
                        Pair(it, daily)
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val itinerary = it.first
                    val dailyModels: List<DailyViewModel> = it.second
                    // No days or hidden days collapse the screen to a single bucket at key 0,
                    // announced through itineraryEvent instead of dailyDataEvent.
                    if (dailyModels.isEmpty() || itinerary.isHideDays) {
                        journalItemsByDay[0] = MutableLiveData(ArrayList())
                        itineraryEvent.postValue(Event(Pair(itinerary, bundle)))
                    } else {
                        // Arrow modes are computed from the list size and each index, so the first
                        // and last days can be marked apart from middle ones.
                        dailyModels.forEachIndexed { index, dailyModel ->
                            dailyModel.arrowMode = DayIndicatorView.detectArrowMode(dailyModels.size, index)
                        }
                        // Each day gets an empty list first, so journalItemsByDay[index] exists
                        // before loadDailyJournals posts into it.
                        dailyModels.forEachIndexed { index, daily ->
                            this.dailyModels[index] = daily
                            journalItemsByDay[index] = MutableLiveData(ArrayList())
                        }
                        dailyDataEvent.postValue(Event(Triple(dailyModels, itinerary, bundle)))
                    }
                }, {})
    }

    /**
     * Fetches all entries of itineraryId once and distributes them to the per-day LiveData created
     * by loadItineraries.
     */
    fun loadDailyJournals(showEmptyDays: Boolean, showAllDays: Boolean) {
        isShowEmptyDays = showEmptyDays
        isShowAllDays = showAllDays
        journalItemsDisposable?.dispose()
        journalItemsDisposable = journalObservables.getJournalItems(itineraryId, isNewestFirst)
                .subscribeOn(schedulersProvider.ioScheduler)
                .observeOn(schedulersProvider.mainScheduler)
                .subscribe({ items ->
                    if (dailyModels.isNotEmpty()) {
                        // The running index picks the bucket while the entry's model supplies the
                        // day number; with three days, entries whose dayNumber equals the second
                        // model's dayNumber go into the list at index 1.
                        dailyModels.entries.forEachIndexed { index, dailyModel ->
                            val dailyLiveData = journalItemsByDay[index]
                            dailyLiveData?.postValue(items.filter { it.dayNumber == dailyModel.value.dayNumber }.map {
                                // Each rebuilt item takes the day's arrow mode converted for
                                // journal display, which the no-day branch below leaves at its
                                // default.
                                JournalItem(it.uuid, dailyModel.value.dayNumber ?: 0, null, it.dateText, it.noteText, it.imageUrl, it.editable, isLocalOnly, dailyModel.value.arrowMode.toJournalMode())
                            })
                        }
                    } else {
                        // Without day models every entry goes to bucket 0 with day 0; if that
                        // bucket was never created the safe call posts nothing.
                        val dailyLiveData = journalItemsByDay[0]
                        dailyLiveData?.postValue(items.map {
                            JournalItem(it.uuid, 0, null, it.dateText, it.noteText, it.imageUrl, it.editable, isLocalOnly)
                        })
                    }
                }, {
                    errorEvent.postValue(Event(null to null))
                })
    }

    fun enableSave() {
        canSaveEvent.postValue(Event(true))
    }

    fun disableSave() {
        canSaveEvent.postValue(Event(false))
    }

    /**
     * Adds an entry for the day at position, converts the stored journal with the current time,
     * then rebuilds the item with this view model's day and local-only flag.
     */
    fun saveJournal(position: Int, content: String?, photo: String?) {
        journalSaveDisposable?.dispose()
        journalSaveDisposable = journalObservables.addJournal(itineraryId, content, photo, getDayNumber(position))
                .map {
                    journalObservables.toJournalItem(it, DateTime(), isNewestFirst)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Same lookup as getDayNumber, so the posted item's day matches the day passed
                    // to addJournal.
                    val day = dailyModels[position]?.dayNumber ?: 0

                    val item = JournalItem(it.uuid, day, null, it.dateText, it.noteText, it.imageUrl, it.editable, isLocalOnly)
                    journalItemEvent.postValue(Event(item))
                }, {
                    errorEvent.postValue(Event(null to null))
                })
    }

    /**
     * Relays the draft text and photo path to observers without saving them.
     */
    fun postTextEvent(content: String?, photo: String?) {
        textEvent.postValue(Event(content to photo))
    }

    /**
     * Disposes every subscription field so no chain posts after the view model is gone.
     */
    override fun onCleared() {
        saveImageDisposable?.dispose()

        journalItemsDisposable?.dispose()

        favouriteDisposable?.dispose()

        journalSaveDisposable?.dispose()

        itinerariesDisposable?.dispose()

        pendingDisposable?.dispose()

        journalDisposable?.dispose()

        sendJournalDisposable?.dispose()

        imageDisposable?.dispose()

        super.onCleared()
    }

    /**
     * The Int is passed through as the first element of the posted pair.
     */
    fun postJournalItemUpdate(it: Int, journalItem: JournalItem) {
        journalItemUpdatedEvent.postValue(Event(it to journalItem))
    }

    fun requestRefresh() {
        // Uses setValue rather than postValue, so this must run on the main thread and observers
        // are notified immediately.
        refreshEvent.value = Event(Unit)
    }

    fun setPhotoBtnMode(photoBtnMode: AddNoteView.PhotoBtnMode) {
        photoBtnModeEvent.postValue(Event(photoBtnMode))
    }

    /**
     * SendValidator returns a string resource id describing why the content and photo cannot be
     * sent, or null when they can.
     */
    fun sendJournal(position: Int, content: String?, photo: String?) {
        val error = SendValidator.getSendError(content, photo)

        if (error == null) {
            // An existing journalUuid leads to an update; otherwise a new entry is added for the
            // day at position.
            val journal = journalUuid?.let {
                journalObservables.updateJournalByUuid(it, content, photo)
            } ?: journalObservables.addJournal(itineraryId, content, photo, getDayNumber(position))

            sendJournalDisposable?.dispose()
            sendJournalDisposable = journal
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        journalEvent.postValue(Event(it))
                    }, {
                        // A failed save reports a fixed send error resource rather than the cause.
                        errorEvent.postValue(Event(R.string.error_journal_send to null))
                    })
        } else
            errorEvent.postValue(Event(error to null))
    }

    /**
     * The path posted on older versions leaves writing the gallery copy to the observer; on newer
     * ones success posts nothing and only failure reports.
     */
    fun saveImageToGallery(path: String, contentResolver: ContentResolver) {
        // From Android 10 the image is written through MediaStore, older versions only publish the path
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveImageDisposable?.dispose()
            saveImageDisposable = createSaveCompletable(path, contentResolver)
                    .subscribeOn(schedulersProvider.ioScheduler)
                    .observeOn(schedulersProvider.mainScheduler)
                    .subscribe({}, {
                        errorEvent.postValue(Event(null to it))
                    })
        } else {
            savedImagePathEvent.postValue(Event(path))
        }
    }

    /**
     * Inserts a MediaStore row marked pending, writes the decoded image into it as JPEG, then
     * clears the pending flag so the image becomes visible in DCIM/tripbook.
     */
    private fun createSaveCompletable(path: String, resolver: ContentResolver): Completable {
        return Completable.fromCallable {
            val file = File(path)

            val fileDescriptorValues = ContentValues().apply {

                put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
                put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/tripbook")
                // A pending item stays hidden from other apps until IS_PENDING is set back to 0
                // below.
                put(MediaStore.Images.Media.IS_PENDING, 1)
            }

            // This volume constant needs Android 10, which saveImageToGallery checks before
            // calling.
            val volName = MediaStore.VOLUME_EXTERNAL_PRIMARY
            val content = MediaStore.Images.Media.getContentUri(volName)

            val uri = resolver.insert(content, fileDescriptorValues)

            var updated: Int? = null

            if (uri != null) {
                val output = resolver.openOutputStream(uri)

                // The file is decoded and re-encoded at quality 100, so the gallery copy is always
                // JPEG whatever the source format.
                val bitmap = BitmapFactory.decodeFile(path)

                // On a failed decode the inserted row is deleted so no empty pending entry
                // remains, and the exception reaches the error callback.
                if (bitmap == null) {
                    output?.close()
                    resolver.delete(uri, null, null)
                    throw IllegalArgumentException("Cannot decode image")
                }

                if (output != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output)
                    output.flush()
                    output.close()
                }

                // Clearing first makes the update change only IS_PENDING and leave the name, type
                // and path as inserted.
                fileDescriptorValues.clear()
                fileDescriptorValues.put(MediaStore.Images.Media.IS_PENDING, 0)

                updated = resolver.update(uri, fileDescriptorValues, null, null)
            }

            updated
        }
    }

    /**
     * Deletes the journal with the item's uuid; a true result posts position to selectedDayEvent,
     * and a null uuid does nothing.
     */
    fun toggleFavourite(position: Int, item: JournalItem) {
        item.uuid?.let {
            favouriteDisposable?.dispose()
            favouriteDisposable = journalObservables
                    .deleteJournal(it)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ favourite: Boolean ->
                        if (favourite)
                            selectedDayEvent.postValue(Event(position))
                    }, {})
        }
    }

    // Returns true when the day has no local image to show
    fun loadThumbnail(view: ImageView, position: Int): Boolean {
        // Any missing link, a day model, its image or a non-empty local path, skips loading and
        // falls through to true.
        dailyModels[position]?.dailyImage?.let { image ->
            if (!TextUtils.isEmpty(image.localPath)) {
                imageUrl = image.localPath

                // Glide caches both source and transformed data on disk, and the zoom and
                // label-offset transforms run in that order.
                val options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                        .transform(ZoomConfig.defaultInstance, LabelOffsetConfig.defaultInstance)

                Glide.with(view)
                        .load(imageUrl)
                        .apply(options)
                        .into(view)

                return false
            }
        }

        return true
    }
}
