/*
 * Runs one log request through ItineraryLogger on the IO scheduler and delivers its outcome or
 * error to the main thread as LiveData values wrapped in Event. Broadcast receiver registration is
 * forwarded to the same logger. Disposables are cancelled in onCleared.
 */
package app.injection.start

import android.content.BroadcastReceiver
import android.content.IntentFilter
import androidx.lifecycle.LiveData
import app.buttons.ItineraryLogger
import app.util.Event
import app.util.SchedulerProvider
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.Disposable

class StartViewModel(
    val schedulersProvider: SchedulerProvider,
    val startRepository: ItineraryLogger
) : ViewModel() {

    private val results: MutableLiveData<Event<ItineraryLogger.LogOutcome>> = MutableLiveData()
    private val errors: MutableLiveData<Event<Throwable>> = MutableLiveData()

    /**
     * Holds the running load subscription, so loadStart can cancel it before replacing it.
     */
    var loadDisposable: Disposable? = null
    var reloadDisposable: Disposable? = null

    /**
     * Disposing here stops a pending callback from writing to LiveData after the ViewModel is
     * cleared.
     */
    override fun onCleared() {
        super.onCleared()
        loadDisposable?.dispose()
        reloadDisposable?.dispose()
    }

    fun getResults(): LiveData<Event<ItineraryLogger.LogOutcome>> {
        return results
    }

    fun getErrors(): LiveData<Event<Throwable>> {
        return errors
    }

    fun loadStart() {
        // Cancel a load that is still running before starting a new one.
        loadDisposable?.dispose()

        // The callbacks assign value directly instead of posting it, so they rely on mainScheduler
        // being the main thread.
        loadDisposable = startRepository.logByLastRefCode()
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({
                results.value = Event(it)
            }, {
                errors.value = Event(it)
            })
    }

    /**
     * The spread operator passes each receiver and filter pair through unchanged.
     */
    fun registerReceiversWithFilters(vararg receivers: Pair<BroadcastReceiver, IntentFilter>) {
        startRepository.registerReceivers(*receivers)
    }

    fun unregisterReceivers(vararg receivers: BroadcastReceiver) {
        startRepository.unregisterReceivers(*receivers)
    }
}
