package app.injection.start

import android.content.BroadcastReceiver
import android.content.IntentFilter
import androidx.lifecycle.LiveData
import app.buttons.ItineraryLogger
import app.util.Event
import app.util.SchedulerProvider
import f.q.b0
import f.q.s_2
import i.a.d0.b

class StartViewModel(
    val schedulersProvider: SchedulerProvider,
    val startRepository: ItineraryLogger
) : b0() {

    /**
     * Each outcome is wrapped in Event, so observers can tell a fresh result from one already
     * seen.
     */
    private val results: s_2<Event<ItineraryLogger.LogOutcome>> = s_2()
    private val errors: s_2<Event<Throwable>> = s_2()

    /**
     * Kept separately so disposing one subscription never cancels the other.
     */
    var loadDisposable: b? = null
    var reloadDisposable: b? = null

    /**
     * Disposes both subscriptions here so no callback posts into results or errors afterwards.
     */
    override fun e() {
        super.e()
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

        // Work runs on the io scheduler and results arrive on the main scheduler. Failures go to
        // errors rather than results.
        loadDisposable = startRepository.logByLastRefCode()
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({
                results.o(Event(it))
            }, {
                errors.o(Event(it))
            })
    }

    /**
     * Delegates to the repository, which owns the receivers' registration.
     */
    fun registerReceiversWithFilters(vararg receivers: Pair<BroadcastReceiver, IntentFilter>) {
        startRepository.registerReceivers(*receivers)
    }

    fun unregisterReceivers(vararg receivers: BroadcastReceiver) {
        startRepository.unregisterReceivers(*receivers)
    }
}
