/*
 * Loads the feature sections for a category from the repository and exposes them, or a wrapped
 * error, as read-only LiveData for the screen to observe. The query runs on the provider's IO
 * scheduler and results arrive on its main scheduler, so the LiveData values are set on the main
 * thread. Only one load is tracked at a time.
 */
package app.features.list

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.buttons.FeaturesSection
import app.util.Event
import app.util.SchedulerProvider
import com.galsatia.apps.redmountain.R
import io.reactivex.disposables.Disposable
import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository

class FeaturesViewModel(
    private val schedulersProvider: SchedulerProvider,
    private val galsatiaRepository: GalsatiaRepository
) : ViewModel() {
    private val sections = MutableLiveData<List<FeaturesSection>>()
    val liveSections: LiveData<List<FeaturesSection>> get() = sections

    private val errors = MutableLiveData<Event<Pair<Int, Throwable>>>()
    val liveErrors: LiveData<Event<Pair<Int, Throwable>>> get() = errors

    private var disposable: Disposable? = null

    override fun onCleared() {
        super.onCleared()
        // Stops a pending load when the view model is destroyed, so its callbacks no longer fire.
        disposable?.dispose()
    }

    fun loadSections(categoryId: Long) {
        // Disposing first means a slower response for an earlier category cannot overwrite the
        // newer one.
        disposable?.dispose()
        disposable = galsatiaRepository.getFeaturesByCategory(categoryId)
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({
                sections.value = it
            }, {
                // Pairs a general loading message resource with the throwable.
                errors.value = Event(R.string.error_general_loading to it)
            })
    }
}
