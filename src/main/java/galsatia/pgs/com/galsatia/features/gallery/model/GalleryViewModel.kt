package galsatia.pgs.com.galsatia.features.gallery.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.util.Event
import app.util.SchedulerProvider
import com.galsatia.apps.redmountain.R
import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.common.GalleryPicture
import io.reactivex.disposables.CompositeDisposable

/**
 * Shared by GalleryActivity and GalleryGridActivity: the pictures are the daily photos of the
 * itinerary, each with its day's headline; the title is the label of the screen set by setScreen.
 */
class GalleryViewModel(
    private val schedulers: SchedulerProvider,
    private val repository: GalsatiaRepository
) : ViewModel() {

    private val _title = MutableLiveData<String>()
    private val _error = MutableLiveData<Event<Pair<Int, Throwable>>>()
    private val _pictures = MutableLiveData<List<GalleryPicture>>()
    private val _selectedPicture = MutableLiveData<Event<GalleryPicture>>()

    private val disposables = CompositeDisposable()
    private var screen = Screen.GALLERY

    val title: LiveData<String> get() = _title
    val error: LiveData<Event<Pair<Int, Throwable>>> get() = _error
    val pictures: LiveData<List<GalleryPicture>> get() = _pictures
    val selectedPicture: LiveData<Event<GalleryPicture>> get() = _selectedPicture

    fun setScreen(screen: Screen) {
        this.screen = screen
    }

    fun loadData() {
        disposables.clear()
        disposables.add(repository.getScreenContent(screen)
            .subscribeOn(schedulers.ioScheduler)
            .observeOn(schedulers.mainScheduler)
            .subscribe({ label -> label.value?.let { _title.value = it } },
                { _error.value = Event(R.string.error_general_loading to it) }))
        disposables.add(repository.getSummaryDays()
            .map { (days, _) -> days.map { GalleryPicture(it.label, it.imagePath) } }
            .subscribeOn(schedulers.ioScheduler)
            .observeOn(schedulers.mainScheduler)
            .subscribe({ _pictures.value = it },
                { _error.value = Event(R.string.error_general_loading to it) }))
    }

    fun onPictureClick(picture: GalleryPicture) {
        _selectedPicture.value = Event(picture)
    }

    fun trackEvent(category: Int, action: Int, label: (Itinerary?) -> String? = { null }) {
        repository.sendAnalyticsEvent(category, action, label)
    }

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }
}
