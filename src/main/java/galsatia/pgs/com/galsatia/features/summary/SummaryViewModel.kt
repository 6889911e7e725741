package galsatia.pgs.com.galsatia.features.summary

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.Disposable
import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository
import galsatia.pgs.com.galsatia.features.Screen
import app.injection.summary.DaysState
import galsatia.pgs.com.galsatia.features.summary.state.SummaryEvent
import galsatia.pgs.com.galsatia.features.summary.state.TitleState
import galsatia.pgs.com.galsatia.model.Itinerary
import app.util.Event
import app.util.SchedulerProvider

/**
 * Holds the summary days, screen title and one-shot navigation events for SummaryActivity,
 * surviving configuration changes.
 */
class SummaryViewModel(
    private val schedulersProvider: SchedulerProvider,
    private val galsatiaRepository: GalsatiaRepository
) : ViewModel() {

    private var daysDisposable: Disposable? = null
    private var titleDisposable: Disposable? = null

    private val daysState = MutableLiveData<DaysState>()
    private val titleState = MutableLiveData<TitleState>()
    private val summaryEvents = MutableLiveData<Event<SummaryEvent>>()

    /**
     * Cancels any load still running so it cannot post state after the view model is gone.
     */
    override fun onCleared() {
        super.onCleared()
        daysDisposable?.dispose()
        titleDisposable?.dispose()
    }

    fun onDayClicked(day: SummaryDay, showDetails: Boolean) {
        // Wrapped in Event so the open-day navigation is consumed once, not replayed to a new
        // observer.
        summaryEvents.value = Event(SummaryEvent.OpenDay(day, showDetails))
    }

    val days: LiveData<DaysState>
        get() = daysState

    val title: LiveData<TitleState>
        get() = titleState

    val events: LiveData<Event<SummaryEvent>>
        get() = summaryEvents

    fun loadDays() {
        // Disposing the previous request first means repeated calls never leave two loads racing
        // to set daysState.
        daysDisposable?.dispose()
        daysDisposable = galsatiaRepository.getSummaryDays()
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({ (days, complete) ->
                daysState.value = DaysState.Loaded(days, complete)
            }, {
                daysState.value = DaysState.Error(it)
            })
    }

    fun loadTitle(screen: Screen) {
        titleDisposable?.dispose()
        titleDisposable = galsatiaRepository.getScreenTitle(screen)
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({ optionalTitle ->
                val title = optionalTitle.value
                // An empty title leaves titleState unchanged, so the activity keeps whatever title
                // it already shows.
                if (title != null) {
                    titleState.value = TitleState.Loaded(title)
                }
            }, {
                titleState.value = TitleState.Error(it)
            })
    }

    /**
     * The label defaults to null, which sends the event without a label.
     */
    fun sendAnalyticsEvent(category: Int, action: Int, label: (Itinerary?) -> String? = { null }) {
        galsatiaRepository.sendAnalyticsEvent(category, action, label)
    }
}
