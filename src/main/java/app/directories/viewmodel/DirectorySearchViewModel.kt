/*
 * Holds the search state for the directory screen. loadItinerary subscribes to the current
 * itinerary and keeps its id. search queries the directory repository with that id and the
 * criteria and publishes the resulting list. Failures in either call are published as error events
 * that carry a message resource. Work runs on the I/O scheduler and results are set on the main
 * scheduler, and every subscription is collected in one composite that onCleared disposes. A
 * search made before loadItinerary has delivered a value, or after reset, uses the id -1.
 */
package app.directories.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.buttons.DirectoryRepository
import app.navigation.items.DirectoryItem
import app.util.Event
import app.util.SchedulerProvider
import com.galsatia.apps.redmountain.R
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.SerialDisposable
import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository

class DirectorySearchViewModel(
        private val schedulersProvider: SchedulerProvider,
        private val directoryRepository: DirectoryRepository,
        private val galsatiaRepository: GalsatiaRepository
) : ViewModel() {
    private val directoryListData = MutableLiveData<List<DirectoryItem>>()
    val directoryList: LiveData<List<DirectoryItem>>
        get() = directoryListData

    /**
     * Each error pairs the R.string message id with the throwable that caused it.
     */
    private val errorsData = MutableLiveData<Event<Pair<Int, Throwable>>>()
    val errors: LiveData<Event<Pair<Int, Throwable>>>
        get() = errorsData

    /**
     * Set only by postDateRange, which wraps the start and end values in an Event.
     */
    private val dateRangeData = MutableLiveData<Event<Pair<Long, Long>>>()
    val dateRange: LiveData<Event<Pair<Long, Long>>>
        get() = dateRangeData

    /**
     * -1 means no itinerary has been loaded, and it is passed to fetchSearchableItems unchanged.
     */
    private var itineraryId: Long = -1
    var itineraryName: String? = null
    var criteria : String = ""
        private set
    private val disposables = CompositeDisposable()
    /**
     * Because it belongs to the composite, disposing in onCleared also cancels any search still in
     * progress.
     */
    private val searchDisposable = SerialDisposable().also { disposables.add(it) }

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    fun loadItinerary() {
        // Each call adds a new subscription without cancelling earlier ones, so the latest
        // itinerary emission sets the id.
        disposables.add(galsatiaRepository.currentItinerary()
                .subscribeOn(schedulersProvider.ioScheduler)
                .observeOn(schedulersProvider.mainScheduler)
                .subscribe({ newItinerary ->
                    itineraryId = newItinerary.id
                }, { error ->
                    errorsData.value = Event(R.string.error_general_loading to error)
                })
        )
    }

    fun postDateRange(start: Long, end: Long) {
        dateRangeData.value = Event(start to end)
    }

    /**
     * Each call replaces and cancels the previous search subscription, so only the latest search
     * can update the list.
     */
    fun search(criteria: String) {
        // Stored before the request is made, so criteria reflects the newest search even while its
        // result is still pending.
        this.criteria = criteria
        searchDisposable.set(directoryRepository.fetchSearchableItems(itineraryId, criteria)
                .subscribeOn(schedulersProvider.ioScheduler)
                .observeOn(schedulersProvider.mainScheduler)
                .subscribe({ newList ->
                    directoryListData.value = newList

                }, { error ->
                    errorsData.value = Event(R.string.error_general_loading to error)
                })
        )
    }

    /**
     * Only the criteria and the id are cleared; the published list and any running search are left
     * as they are.
     */
    fun reset() {
        criteria = ""
        itineraryId = -1
    }
}
