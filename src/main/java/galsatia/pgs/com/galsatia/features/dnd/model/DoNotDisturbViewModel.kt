/*
 * Holds the do-not-disturb state for a screen and the cut-off time as two ints, hour and minute,
 * which default to 11:00. loadDndStatus and requestDoNotDisturb fill dndData, while
 * cancelDoNotDisturb and clearDndData set it back to null, and hasDndData reports which case
 * holds. loadCutOffTime overwrites the cut-off from the current itinerary's text, and the setters
 * overwrite it from the caller. Each repository call observes on the main scheduler, because
 * LiveData values may only be set on the main thread. Failures of the title, cancel and request
 * calls are posted as one-shot (string resource, throwable) events.
 */
package galsatia.pgs.com.galsatia.features.dnd.model

import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.util.Event
import app.util.SchedulerProvider
import com.galsatia.apps.redmountain.R
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import org.joda.time.DateTime
import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository
import galsatia.pgs.com.galsatia.components.repository.model.dnd.DoNotDisturbData
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.model.Itinerary

class DoNotDisturbViewModel(
    private val schedulersProvider: SchedulerProvider,
    private val galsatiaRepository: GalsatiaRepository
): ViewModel() {
    /**
     * Each operation has its own disposable, so calling one action again cancels only that
     * action's previous request and leaves the others running, and onCleared releases them all.
     */
    private var screenDisposable = null as Disposable?
    private var statusDisposable = null as Disposable?
    private var requestDisposable = null as Disposable?
    private var pendingDisposable = null as Disposable?
    private var cancelDisposable = null as Disposable?
    private var loadDisposable = null as Disposable?
    private var itineraryDisposable = null as Disposable?

    private val title = MutableLiveData<String>()
    private val dndData = MutableLiveData<DoNotDisturbData?>()
    private val errorEvents = MutableLiveData<Event<Pair<Int, Throwable>>>()
    /**
     * These defaults stay in effect until loadCutOffTime finds a non-empty cut-off or a setter is
     * called, giving 11 * 60 + 0 = 660 total minutes.
     */
    private var cutOffHour = 11
    private var cutOffMinute = 0

    override fun onCleared() {
        statusDisposable?.dispose()
        screenDisposable?.dispose()
        requestDisposable?.dispose()
        pendingDisposable?.dispose()
        cancelDisposable?.dispose()
        loadDisposable?.dispose()
        itineraryDisposable?.dispose()
        super.onCleared()
    }

    fun cancelDoNotDisturb(id: Long) {
        cancelDisposable?.dispose()
        // The requestedAt value of the current status is used when one is loaded, and the id
        // passed in is only a fallback. For example, with dndData null and id 42, the cancel is
        // sent for 42.
        cancelDisposable = galsatiaRepository.cancelDoNotDisturb(dndData.value?.requestedAt ?: id)
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe(
                { dndData.value = null },
                { errorEvents.value = Event(R.string.error_dnd_cancel to it) }
            )
    }

    fun clearDndData() {
        dndData.value = null
    }

    fun getCutOffHour() = cutOffHour

    fun getCutOffMinute() = cutOffMinute

    fun loadCutOffTime() {
        itineraryDisposable?.dispose()
        itineraryDisposable = galsatiaRepository.currentItinerary
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({
                val cutOffTime = it.dndCutOffTime
                if (!cutOffTime.isNullOrEmpty()) {
                    // The text is split on ":", so "14:30" gives hour 14 and minute 30, which is
                    // 870 total minutes. A null or empty value leaves the previous hour and minute
                    // unchanged.
                    val splitCutOffTime = cutOffTime.split(":")
                    cutOffHour = splitCutOffTime[0].toInt()
                    cutOffMinute = splitCutOffTime[1].toInt()
                }
            }, IgnoredErrorConsumer)
    }

    fun getCutOffTotalMinutes(): Int {
        return cutOffHour * 60 + cutOffMinute
    }

    fun getDndData(): LiveData<DoNotDisturbData?> = dndData

    fun getErrorEvents(): LiveData<Event<Pair<Int, Throwable>>> = errorEvents

    fun getTitle(): LiveData<String> = title

    fun hasDndData(): Boolean = dndData.value != null

    fun loadDndStatus() {
        statusDisposable?.dispose()
        // The status is requested for the current time in whole epoch seconds, because the
        // milliseconds are divided by 1000.
        statusDisposable = galsatiaRepository.getDoNotDisturb(DateTime().millis / 1000)
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({ dndData.value = it }, IgnoredErrorConsumerAlt)
    }

    fun loadTitle(screen: Screen) {
        screenDisposable?.dispose()
        screenDisposable = galsatiaRepository.getScreenContent(screen)
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({ optional -> optional.value?.let { title.value = it } },
                { errorEvents.value = Event(R.string.error_general_loading to it) }
            )
    }

    /**
     * A successful response replaces dndData outright, so observers of getDndData see the new
     * request state.
     */
    fun requestDoNotDisturb(id: Long, time: Int, roomNumber: String) {
        requestDisposable?.dispose()
        requestDisposable = galsatiaRepository.getDoNotDisturbForRoom(id, time, roomNumber)
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({ dndData.value = it },
                { errorEvents.value = Event(R.string.error_dnd_request to it) }
            )
    }

    fun sendAnalyticsEvent(
        @StringRes category: Int,
        @StringRes action: Int,
        label: (Itinerary) -> String? = { null },
        itineraryId: Long? = null
    ) {
        // The label lambda receives an Itinerary and defaults to returning null, and all four
        // arguments are forwarded unchanged to the repository.
        galsatiaRepository.sendAnalyticsEvent(category, action, label, itineraryId)
    }

    fun setCutOffHour(hour: Int) {
        cutOffHour = hour
    }

    fun setCutOffMinute(minute: Int) {
        cutOffMinute = minute
    }

    /**
     * Errors from the cut-off and status loads are dropped silently, so on failure those values
     * simply stay as they were.
     */
    private object IgnoredErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {}
    }

    private object IgnoredErrorConsumerAlt : Consumer<Throwable> {
        override fun accept(t: Throwable) {}
    }
}
