/*
 * Exposes the settings state as LiveData and forwards user changes to MainRepository.
 * loadItinerary fetches the state on the IO scheduler and publishes it to itineraryData on the
 * main scheduler. changeName reads that published value, so it does nothing until a load has
 * succeeded. Failures from either stream go to errorData as a string resource id paired with the
 * throwable. Each stream keeps its own Disposable, which a new call replaces and onCleared
 * disposes.
 */
package galsatia.pgs.com.galsatia.features.settings

import androidx.lifecycle.LiveData
import app.settings.SettingsData
import app.util.Event
import app.util.SchedulerProvider
import com.galsatia.apps.redmountain.R
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.Disposable
import galsatia.pgs.com.galsatia.components.repository.main.MainRepository
import galsatia.pgs.com.galsatia.model.Itinerary

class SettingsViewModel(private val schedulersProvider: SchedulerProvider, private val mainRepository: MainRepository) : ViewModel() {
    val itineraryData: LiveData<SettingsData>
        get() = _itineraryData

    private val _itineraryData = MutableLiveData<SettingsData>()

    val errorData: LiveData<Event<Pair<Int, Throwable?>>>
        get() = _errorData

    private val _errorData = MutableLiveData<Event<Pair<Int, Throwable?>>>()

    private var loadDisposable: Disposable? = null

    private var nameDisposable: Disposable? = null

    override fun onCleared() {
        super.onCleared()
        // Disposing here stops pending callbacks from writing to LiveData after the ViewModel is
        // cleared.
        loadDisposable?.dispose()
        nameDisposable?.dispose()
    }

    fun loadItinerary() {
        // Dropping the previous subscription first means an earlier, slower load can't overwrite
        // the result of a later one.
        loadDisposable?.dispose()
        loadDisposable = mainRepository.getAppSettingsState()
                .subscribeOn(schedulersProvider.ioScheduler)
                .observeOn(schedulersProvider.mainScheduler)
                .subscribe(
                        { result -> _itineraryData.value = result },
                        { throwable -> _errorData.value = Event(Pair(R.string.error_general_loading, throwable)) })
    }

    fun setNotificationsEnabled(enabled: Boolean) {
        mainRepository.setNotificationsEnabled(enabled)
        mainRepository.sendAnalyticsEvent(
                R.string.ga_event_category_settings,
                if (enabled) R.string.ga_event_action_settings_notifications_on else R.string.ga_event_action_settings_notifications_off
        )
    }

    /**
     * The label lambda defaults to returning null, so callers passing only category and action
     * send an event without a label.
     */
    fun sendAnalyticsEvent(category: Int, action: Int, label: ((Itinerary) -> String?) = { null }) {
        mainRepository.sendAnalyticsEvent(category, action, label)
    }

    fun changeName(friendlyName : String) {
        // Both the loaded settings and its itinerary must be non-null; otherwise the call is
        // silently dropped.
        _itineraryData.value?.also { settingsData ->
            settingsData.itineraryData?.itinerary?.also { itinerary ->
                nameDisposable?.dispose()
                // Only the friendly name is new; the client name, reference number and id come
                // from the loaded itinerary.
                nameDisposable = mainRepository.addClient(itinerary.clientName, friendlyName, itinerary.refNumber, itinerary.id)
                        .subscribeOn(schedulersProvider.ioScheduler)
                        .observeOn(schedulersProvider.mainScheduler)
                        .subscribe(
                                {
                                    // The analytics event is sent only after the repository call
                                    // completes without error.
                                    mainRepository.sendAnalyticsEventWithText(
                                            R.string.ga_event_category_settings,
                                            R.string.ga_event_action_settings_name_change,
                                            friendlyName
                                    )
                                },
                                { throwable -> _errorData.value = Event(Pair(R.string.error_name_update, throwable)) })
            }
        }
    }
}
