/*
 * Loads weather forecasts for an itinerary and tracks which temperature scale the screen should
 * use, publishing the results through LiveData. Database and repository work runs on the io
 * scheduler, and results are posted on the main scheduler. Each operation keeps its own
 * Disposable, which is disposed before it resubscribes and again in onCleared, so at most one
 * subscription of each kind is live. Saving, updateScale and the itinerary observer all write a
 * pair of scale and flag into the same scaleLiveData.
 */
package app.injection.weather

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.database.DatabaseManager
import app.itinerary.sync.WeatherRepository
import app.util.Event
import app.util.SchedulerProvider
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.features.weather.TemperatureScale
import galsatia.pgs.com.galsatia.features.weather.model.forecast.ForecastForView

class WeatherViewModel(
        val schedulersProvider: SchedulerProvider,
        private val db: DatabaseManager,
        private val itineraryHolder: ItineraryHolder,
        private val weatherObservables: WeatherRepository) : ViewModel() {

    private var weatherDisposable: Disposable? = null
    private var temperatureDisposable: Disposable? = null
    private var itineraryDisposable: Disposable? = null
    private val scaleLiveData = MutableLiveData<Pair<TemperatureScale, Boolean>>()
    private val forecastLiveData = MutableLiveData<List<ForecastForView>>()
    private val errorLiveData = MutableLiveData<Event<Throwable>>()

    override fun onCleared() {
        super.onCleared()
        temperatureDisposable?.dispose()
        weatherDisposable?.dispose()
        itineraryDisposable?.dispose()
    }

    fun saveTemperatureScale(temperatureScale: TemperatureScale) {
        temperatureDisposable?.dispose()
        // Writes the scale for the holder's current itinerary and refreshes the holder in one
        // background step. (scale, true) is published only on success; a failure is discarded and
        // leaves the scale LiveData unchanged.
        temperatureDisposable = Completable.fromCallable {
            db.itineraryDao.updateTemperatureScale(itineraryHolder.getItineraryId(), temperatureScale)
            itineraryHolder.refresh()
        }.subscribeOn(schedulersProvider.ioScheduler)
                .observeOn(schedulersProvider.mainScheduler)
                .subscribe({ scaleLiveData.value = Pair(temperatureScale, true) }
                        , IgnoreErrorConsumer.IGNORE)
    }


    /**
     * Loads forecasts for the locations of the given Itinerary
     * @param itineraryId - Itinerary id
     */
    fun loadForecasts(itineraryId: Long) {
        weatherDisposable?.dispose()
        // Reads the locations marked for weather, then switches to the repository's forecast
        // stream for them. On success the forecast list is replaced; any error is posted wrapped
        // in Event.
        weatherDisposable = db.locationDao.getShownInWeatherAsync(itineraryId)
                                    .flatMap { weatherObservables.getForecastViews(it) }
                                    .subscribeOn(schedulersProvider.ioScheduler)
                                    .observeOn(schedulersProvider.mainScheduler)
                                    .subscribe(
                                            { this.forecastLiveData.value = it },
                                            { this.errorLiveData.value = Event(it) })
    }

    /**
     * Update current temperature scale
     * @param scaleName - Scale name
     * @param fromUser - Flag indicating source of scale name
     */
    fun updateScale(scaleName: String?, fromUser: Boolean = false) {
        // Any name other than Fahrenheit's value, including null, maps to Celsius; fromUser is
        // stored as given.
        scaleLiveData.value = Pair(if (scaleName != TemperatureScale.FAHRENHEIT.value)
            TemperatureScale.CELSIUS else TemperatureScale.FAHRENHEIT, fromUser)
    }

    /**
     * Observe current temperature scale for this Itinerary
     */
    fun observeItineraryScale() {
        itineraryDisposable?.dispose()
        // Emits the itinerary's scale name only when it differs from the scale currently held;
        // otherwise it emits an empty string, and a null itinerary scale also becomes empty. The
        // subscriber skips empty strings, so an unchanged scale is not published again.
        itineraryDisposable = itineraryHolder.fetchItinerary().map {
            return@map if (it.temperatureScale != temperatureScale.value?.first?.value) {
                return@map it.temperatureScale ?: ""
            } else {
                return@map ""
            }
        }.subscribeOn(schedulersProvider.ioScheduler)
                .observeOn(schedulersProvider.mainScheduler)
                .subscribe({
                    if (it.isNotEmpty()) {
                        scaleLiveData.value = Pair(if (it != TemperatureScale.FAHRENHEIT.value)
                        TemperatureScale.CELSIUS else TemperatureScale.FAHRENHEIT, true)
                    }
                }, SilentErrorConsumer)

    }


    /**
     * Both consumers discard errors without acting on them; IGNORE is a shared instance.
     */
    class IgnoreErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) = Unit

        companion object {
            val IGNORE = IgnoreErrorConsumer()
        }
    }

    object SilentErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) = Unit
    }

    // Getters
    val temperatureScale: LiveData<Pair<TemperatureScale, Boolean>>
        get() = scaleLiveData

    val forecasts: LiveData<List<ForecastForView>>
        get() = forecastLiveData

    val errors: LiveData<Event<Throwable>>
        get() = errorLiveData
}
