/*
 * Turns weather rows stored in the database into Forecast objects by parsing each row's JSON with
 * the injected Gson. getForecast reads one location and its weather inside a Single and copies the
 * location's timezone onto the result. getForecastViews sorts locations by position, takes each
 * one's first weather entry through FirstWeatherMapper, and maps it to a ForecastForView carrying
 * city name, location id and timezone.
 */
package app.itinerary.sync

import app.database.DatabaseManager
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.functions.Function
import java.util.Collections
import galsatia.pgs.com.galsatia.features.weather.model.forecast.Forecast
import galsatia.pgs.com.galsatia.features.weather.model.forecast.ForecastForView
import galsatia.pgs.com.galsatia.model.Weather
import galsatia.pgs.com.galsatia.model.location.Location
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class WeatherRepository(private val gsonWithNulls: Gson, private val db: DatabaseManager) {

    fun getForecast(locationId: Int): Single<Forecast> {
        return Single.create<Forecast> { observer ->
            try {
                val location = db.locationDao.queryForId(locationId)
                val timezone = location.timezoneName

                // The run block yields null when the DAO has no weather for the location, which
                // becomes the "Couldn't get weather" error below rather than a success.
                val forecast = db.weatherDao.getWeatherByLocation(locationId)?.run {
                    gsonWithNulls.fromJson(json, Forecast::class.java).apply {
                        this.timezone = timezone
                    }
                }

                if (forecast == null) {
                    observer.onError(Exception("Couldn't get weather"))
                } else {
                    observer.onSuccess(forecast)
                }
            } catch (e: Exception) {
                LogUtils.logThrowable(e)
                observer.onError(e)
            }
        }
    }

    fun getForecastViews(locations: List<Location>): Single<List<ForecastForView>> {

        // Sorts the caller's list in place, so the caller also sees the new order; positions 3, 1,
        // 2 come out as 1, 2, 3.
        Collections.sort(locations, LocationPositionComparator)

        // Because flatMap passes on the error a location without weather produces, one such
        // location fails the whole Single instead of being skipped.
        return Observable.fromIterable(locations)
                .flatMap(FirstWeatherMapper)
                .map { weather: Weather ->
                    gsonWithNulls.fromJson(weather.json, Forecast::class.java).run {
                        ForecastForView(this).apply {
                            cityName = weather.location.name
                            locationId = weather.location.id!!
                            timezone = weather.location.timezoneName
                        }
                    }
                }.toList()
    }


    private object LocationPositionComparator : java.util.Comparator<Location> {
        override fun compare(o1: Location, o2: Location): Int {
            val p1 = o1.position
            val p2 = o2.position

            return when {
                p1 < p2 -> -1
                p1 == p2 -> 0
                else -> 1
            }
        }
    }

    private object FirstWeatherMapper : Function<Location, ObservableSource<out Weather>> {
        override fun apply(location: Location): ObservableSource<out Weather> {
            // Copies weatherList into an ArrayList only to read its first element in iteration
            // order; an empty list becomes an error.
            return if (location.weatherList.size > 0) Observable.just(ArrayList(location.weatherList)[0])
            else Observable.error(Exception("No weather for location"))
        }
    }
}
