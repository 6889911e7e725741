/*
 * Loads the hotel information and screen title for the hotel info screen and exposes them, along
 * with errors and feature-open events, as LiveData. Each load subscribes to the repository on the
 * IO scheduler and writes its result on the main scheduler. A failed load posts an Event that
 * pairs the generic loading error string with the Throwable. Each load first disposes its own
 * earlier subscription, and onCleared disposes both. Feature button taps and analytics events are
 * passed through without further logic.
 */
package galsatia.pgs.com.galsatia.features.hotelinfo

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.buttons.model.ButtonCallback
import app.hotel.model.HotelInfo
import app.util.Event
import app.util.SchedulerProvider
import com.galsatia.apps.redmountain.R
import io.reactivex.disposables.Disposable
import javax.inject.Inject
import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.model.Itinerary

/**
 * Implements ButtonCallback so the features adapter can report taps to this view model.
 */
class HotelInfoViewModel @Inject internal constructor(
    private val schedulersProvider: SchedulerProvider,
    private val galsatiaRepository: GalsatiaRepository
) : ViewModel(), ButtonCallback {

    private val _title = MutableLiveData<String>()
    private val _hotelInfo = MutableLiveData<HotelInfo>()
    private val _errors = MutableLiveData<Event<Pair<Int, Throwable>>>()
    private val _openFeatureEvents = MutableLiveData<Event<Long>>()

    /**
     * pendingDisposable tracks the loadHotelInfo subscription, and disposable tracks the loadTitle
     * subscription.
     */
    private var pendingDisposable: Disposable? = null
    private var disposable: Disposable? = null

    override fun onButtonTapped(itineraryId: Long) {
        _openFeatureEvents.value = Event(itineraryId)
    }

    override fun onCleared() {
        super.onCleared()
        disposable?.dispose()
        pendingDisposable?.dispose()
    }

    val errors: LiveData<Event<Pair<Int, Throwable>>>
        get() = _errors

    val hotelInfo: LiveData<HotelInfo>
        get() = _hotelInfo

    val title: LiveData<String>
        get() = _title

    val openFeatureEvents: LiveData<Event<Long>>
        get() = _openFeatureEvents

    fun loadHotelInfo() {
        // Calling it again cancels the earlier request, so an older result cannot overwrite a
        // newer one.
        pendingDisposable?.dispose()
        pendingDisposable = galsatiaRepository.getItineraryHeader()
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({ _hotelInfo.value = it }, { _errors.value = Event(Pair(R.string.error_general_loading, it)) })
    }

    fun loadTitle(screen: Screen) {
        disposable?.dispose()
        // Screen content whose value is null leaves the current title unchanged.
        disposable = galsatiaRepository.getScreenContent(screen)
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({ it.value?.let { _title.value = it } },
                       { _errors.value = Event(Pair(R.string.error_general_loading, it)) })
    }

    /**
     * The default label yields null, and the share action passes a lambda that reads the
     * itinerary's refNumberPrefix instead.
     */
    fun sendAnalyticsEvent(categoryResId: Int, actionResId: Int, label: (Itinerary?) -> String? = ({ _ -> null })) {
        galsatiaRepository.sendAnalyticsEvent(categoryResId, actionResId, label)
    }
}
