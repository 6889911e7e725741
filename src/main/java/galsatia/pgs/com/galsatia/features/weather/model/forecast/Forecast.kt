/*
 * Holds a forecast for one place in a form that Gson can serialize and deserialize. fillFrom
 * copies the city name, the coordinates and, for each API entry, its timestamp, first weather icon
 * and rounded temperature from a WeatherForecast network model into a list of DayForecast values.
 */
package galsatia.pgs.com.galsatia.features.weather.model.forecast

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import galsatia.pgs.com.galsatia.components.network.model.weather.WeatherForecast

open class Forecast : Serializable {
    @SerializedName("cityName")
    var cityName: String? = null

    @SerializedName("latitude")
    var latitude: Double = 0.0

    @SerializedName("longitude")
    var longitude: Double = 0.0

    @SerializedName("forecasts")
    var forecasts: List<DayForecast>? = null

    /**
     * Has no SerializedName, so Gson uses the field name; fillFrom never sets it, so it keeps
     * whatever value it already had.
     */
    var timezone: String? = null

    fun fillFrom(weatherForecastAPI: WeatherForecast) {
        cityName = weatherForecastAPI.city?.name
        weatherForecastAPI.city?.coord?.let {
            latitude = it.lat.toDouble()
            longitude = it.lon.toDouble()
        }
        val list = ArrayList<DayForecast>()
        for (forecastAPI in weatherForecastAPI.list!!) {
            val timestamp = forecastAPI.dt
            val weatherAPI = forecastAPI.main
            val weatherConditionAPIS = forecastAPI.weather
            var icon: String? = null
            weatherConditionAPIS?.let {
                icon = it[0].icon
            }
            // The API temperature is rounded half up to a whole number, so 21.5 becomes 22 and
            // 21.4 becomes 21.
            val temp = Math.round(weatherAPI!!.temp)
            list.add(DayForecast(timestamp, icon, temp))
        }
        forecasts = list
    }
}
