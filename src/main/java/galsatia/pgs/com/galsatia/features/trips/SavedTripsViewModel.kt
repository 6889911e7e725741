/*
 * Exposes the trips stored on the device as LiveData. loadTrips reads the reference history and
 * resolves each entry to an itinerary or an inspiration on the io scheduler, then publishes the
 * list on the main scheduler. openTrip and openItinerary update the history and report the chosen
 * trip through switchResult. deleteTrip removes a trip's data, restores a current trip if needed
 * and then calls loadTrips again. Every subscription goes into one CompositeDisposable that
 * onCleared clears, and every failure reaches errors as a string resource paired with its
 * throwable.
 */
package galsatia.pgs.com.galsatia.features.trips

import android.app.ActivityOptions
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.buttons.DateFormats
import app.buttons.LookupResult
import app.buttons.format
import app.optional.Optional
import app.inject.prefs.DownloadTaskManager
import app.inject.services.DownloadServiceStarter
import app.injection.trips.TripModel
import app.itinerary.sync.InspirationObservables
import app.itinerary.sync.PreviousEntry
import app.util.Event
import app.util.SchedulerProvider
import com.galsatia.apps.redmountain.R
import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository
import galsatia.pgs.com.galsatia.components.services.ReferenceHistoryService
import galsatia.pgs.com.galsatia.rx.observables.ItineraryObservables
import galsatia.pgs.com.galsatia.utils.TimeMath
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

/**
 * The trips stored on the device (the reference history, newest first): lists them, opens one and
 * removes one. In switchResult an id of -1 with a reference code opens that inspiration; an id of
 * -1 with no code means no trip is left.
 */
class SavedTripsViewModel(
    private val schedulerProvider: SchedulerProvider,
    private val repository: GalsatiaRepository,
    private val referenceHistoryService: ReferenceHistoryService,
    private val itineraryObservables: ItineraryObservables,
    private val serviceStarter: DownloadServiceStarter,
    private val downloadTaskManager: DownloadTaskManager,
    private val inspirationObservables: InspirationObservables
) : ViewModel() {

    /**
     * itineraryId is -1 whenever the target is named by refCode instead; results from deleteTrip
     * never carry options.
     */
    data class SwitchResult(val itineraryId: Long, val refCode: String, val options: ActivityOptions? = null)

    /**
     * Holds every subscription this ViewModel starts, so onCleared can cancel work still running
     * on the io scheduler.
     */
    private val disposables = CompositeDisposable()

    private val _trips = MutableLiveData<List<TripModel>>()
    /**
     * Replaced as a whole list each time loadTrips succeeds; it has no value until the first load
     * completes.
     */
    val trips: LiveData<List<TripModel>> = _trips

    private val _switchResult = MutableLiveData<Event<SwitchResult>>()
    val switchResult: LiveData<Event<SwitchResult>> = _switchResult

    /**
     * The Int is a string resource: error_general_loading for failed loads and deletions,
     * error_itinerary_switch for failed switches.
     */
    private val _errors = MutableLiveData<Event<Pair<Int, Throwable>>>()
    val errors: LiveData<Event<Pair<Int, Throwable>>> = _errors

    fun loadTrips() {
        // Everything, including the blocking lookups, runs inside one callable on the io
        // scheduler, so a single failed lookup fails the whole load and only errors is set.
        disposables.add(Single.fromCallable {
            // Read once per load; an entry is marked current only when its code equals this one
            // exactly.
            val currentRef = referenceHistoryService.getLastRefCode().refCode
            // mapNotNull keeps the history order and drops entries whose lookup gives neither an
            // itinerary nor an inspiration result.
            referenceHistoryService.getAllReferences().mapNotNull { history ->
                val result = if (history.isInspiration) {
                    // blockingGet waits on this io thread, so the entries are resolved one after
                    // another.
                    inspirationObservables.observeInspirationByRefNumber(history.refCode).blockingGet()
                } else {
                    itineraryObservables.lookupByRef(history.refCode).blockingGet()
                }
                // An itinerary without a destination, or an inspiration without a label, is titled
                // with its reference code.
                when (result) {
                    is LookupResult.ItineraryLookupResult -> TripModel(
                        id = result.itinerary.id,
                        referenceNumber = history.refCode,
                        date = result.itinerary.departureDate?.let {
                            // Formats the departure as day, month and year in the itinerary's own
                            // time zone, or UTC when it has none; a null departure date leaves
                            // date null.
                            DateFormats.getDayMonthYearFormat().format(TimeMath.convertToMillis(it), result.itinerary.mTimeZone ?: "UTC")
                        },
                        title = result.itinerary.destination ?: history.refCode,
                        isInspiration = false,
                        isCurrent = history.refCode == currentRef,
                        nestingConfiguration = result.itinerary.currentNestingConfiguration
                    )
                    is LookupResult.InspirationLookupResult -> TripModel(
                        id = result.inspiration.id,
                        referenceNumber = history.refCode,
                        title = result.inspiration.label ?: history.refCode,
                        isInspiration = true,
                        isCurrent = history.refCode == currentRef,
                        nestingConfiguration = null
                    )
                    else -> null
                }
            }
        }
            .subscribeOn(schedulerProvider.ioScheduler)
            .observeOn(schedulerProvider.mainScheduler)
            .subscribe({ _trips.value = it }, { _errors.value = Event(R.string.error_general_loading to it) }))
    }

    /**
     * Switches without animation, so no transition options are passed on.
     */
    fun openTrip(refCode: String, isInspiration: Boolean, nestingConfiguration: Long?) {
        openItinerary(refCode, isInspiration, nestingConfiguration, false, null)
    }

    /**
     * Makes the trip the current one; options are handed on only when the switch is animated.
     */
    fun openItinerary(refCode: String, isInspiration: Boolean, nestingConfiguration: Long?, animate: Boolean, options: ActivityOptions?) {
        // With animate false, any options passed in are dropped and the result carries null.
        val transition = if (animate) options else null
        // An inspiration needs only its history entry updated through moveToLastRecent with the
        // flag true; the result names it by refCode with id -1.
        if (isInspiration) {
            disposables.add(Single.fromCallable { referenceHistoryService.moveToLastRecent(refCode, true) }
                .subscribeOn(schedulerProvider.ioScheduler)
                .observeOn(schedulerProvider.mainScheduler)
                .subscribe({ _switchResult.value = Event(SwitchResult(-1L, refCode, transition)) },
                    { _errors.value = Event(R.string.error_itinerary_switch to it) }))
            // Returning here keeps the itinerary lookup below from running for an inspiration.
            return
        }
        // Only the first itinerary the lookup emits is used; if the lookup completes without one,
        // the third callback reports an IllegalStateException through errors instead of a switch.
        disposables.add(itineraryObservables.findItineraryByRef(refCode, true)
            .firstElement()
            .doOnSuccess {
                // Only directly logged itineraries are kept in the reference history.
                if (nestingConfiguration == null) referenceHistoryService.moveToLastRecent(refCode, false)
            }
            .subscribeOn(schedulerProvider.ioScheduler)
            .observeOn(schedulerProvider.mainScheduler)
            .subscribe(
                { _switchResult.value = Event(SwitchResult(it.id, "", transition)) },
                { _errors.value = Event(R.string.error_itinerary_switch to it) },
                { _errors.value = Event(R.string.error_itinerary_switch to IllegalStateException("No itinerary for $refCode")) }
            ))
    }

    /**
     * Removes the trip with its data; when it was the current trip, the last remaining one becomes
     * current and is reported through switchResult (id -1 and no code: none left).
     */
    fun deleteTrip(trip: TripModel) {
        // Both branches are brought to the same Unit-typed stream, so the steps after the removal
        // are shared.
        val removal = if (trip.isInspiration) {
            inspirationObservables.removeInspirationForRefCode(trip.referenceNumber)
        } else {
            itineraryObservables.removeItineraryByRef(trip.id, trip.referenceNumber).map { Unit }
        }
        // restoreLastLogged runs only for the current trip and only after the removal succeeded.
        // Its possibly null result is wrapped in Optional because RxJava 2 does not allow null
        // items.
        disposables.add(removal
            .map { Optional(if (trip.isCurrent) itineraryObservables.restoreLastLogged() else null) }
            .subscribeOn(schedulerProvider.ioScheduler)
            .observeOn(schedulerProvider.mainScheduler)
            .subscribe({ previous ->
                when (val entry = previous.value) {
                    is PreviousEntry.PreviousEntryIsItinerary -> _switchResult.value = Event(SwitchResult(entry.itineraryId, ""))
                    is PreviousEntry.PreviousEntryIsInspiration -> _switchResult.value = Event(SwitchResult(-1L, entry.refCode))
                    // A null value means the deleted trip was not current, so no switch is posted.
                    // Any entry kind not matched above is reported as -1 with no code.
                    null -> Unit
                    else -> _switchResult.value = Event(SwitchResult(-1L, ""))
                }
                // Reloads in every success case, including when no switch was posted, so the list
                // no longer shows the removed trip.
                loadTrips()
            }, { _errors.value = Event(R.string.error_general_loading to it) }))
    }

    /**
     * Disposes pending loads, switches and deletions so none of their callbacks sets LiveData
     * after the ViewModel is gone.
     */
    override fun onCleared() {
        disposables.clear()
    }
}
