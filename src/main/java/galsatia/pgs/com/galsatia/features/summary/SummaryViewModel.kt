/*
 * Loads the summary days and screen title from the repository on the IO scheduler and publishes
 * them on the main scheduler as LiveData states. Day taps become Event-wrapped details requests,
 * and analytics calls go to the repository. Each load disposes its previous subscription, so
 * repeated calls keep only the latest result; onCleared disposes both.
 */
package galsatia.pgs.com.galsatia.features.summary

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.Disposable
import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository
import galsatia.pgs.com.galsatia.features.Screen
import app.injection.summary.Day
import app.injection.summary.DaysState
import galsatia.pgs.com.galsatia.model.Itinerary
import app.util.Event
import app.util.SchedulerProvider

class SummaryViewModel(
    private val schedulersProvider: SchedulerProvider,
    private val galsatiaRepository: GalsatiaRepository
) : ViewModel() {

    /**
     * Holds the running subscriptions so a reload can cancel the earlier one and onCleared can
     * release both.
     */
    private var daysDisposable: Disposable? = null
    private var titleDisposable: Disposable? = null

    private val daysState = MutableLiveData<DaysState>()
    private val titleState = MutableLiveData<DaysState.LabelState>()
    private val summaryEvents = MutableLiveData<Event<DaysState.DayDetailsState>>()

    override fun onCleared() {
        super.onCleared()
        daysDisposable?.dispose()
        titleDisposable?.dispose()
    }

    fun onDayClicked(day: Day, hideDayNumber: Boolean) {
        // Uses setValue, so this must be called on the main thread, as adapter click handlers are.
        summaryEvents.value = Event(DaysState.DayDetailsState.ShowDayDetails(day, hideDayNumber))
    }

    /**
     * These read-only views keep the mutable states private to this class.
     */
    val days: LiveData<DaysState>
        get() = daysState

    val title: LiveData<DaysState.LabelState>
        get() = titleState

    val events: LiveData<Event<DaysState.DayDetailsState>>
        get() = summaryEvents

    fun loadDays() {
        daysDisposable?.dispose()
        // The repository result is destructured into the day list and the flag for hiding day
        // numbers, and both are passed on together.
        daysDisposable = galsatiaRepository.getSummaryDays()
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({ (days, hideDayNumbers) ->
                daysState.value = DaysState.DaysResult.Success(days, hideDayNumbers)
            }, {
                daysState.value = DaysState.DaysResult.Error(it)
            })
    }

    fun loadTitle(screen: Screen) {
        titleDisposable?.dispose()
        titleDisposable = galsatiaRepository.getScreenTitle(screen)
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({ optionalTitle ->
                val title = optionalTitle.value
                // A null title publishes nothing, so an empty result leaves the earlier title in
                // place.
                if (title != null) {
                    titleState.value = DaysState.LabelState.Success(title)
                }
            }, {
                titleState.value = DaysState.LabelState.Error(it)
            })
    }

    /**
     * By default the label lambda ignores the itinerary and yields null; callers can pass one that
     * derives a label from it.
     */
    fun sendAnalyticsEvent(category: Int, action: Int, label: (Itinerary?) -> String? = { null }) {
        galsatiaRepository.sendAnalyticsEvent(category, action, label)
    }
}
