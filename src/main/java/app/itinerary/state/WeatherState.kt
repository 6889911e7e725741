/*
 * Models weather for display as a closed set of three cases: several forecasts with an optional
 * temperature scale, a single forecast, or none. The two classes define equality over their
 * fields, so a when over WeatherState needs no else branch, and repeated states with equal
 * forecasts compare equal. NoLocation is a singleton, so it is equal only to itself.
 */
package app.itinerary.state

import galsatia.pgs.com.galsatia.features.weather.model.forecast.ForecastForView

sealed class WeatherState {

    class ManyLocations(
        val forecasts: List<ForecastForView>,
        val temperatureScale: String?
    ) : WeatherState() {
        override fun equals(other: Any?): Boolean = when {
            this === other -> true
            other is ManyLocations -> forecasts == other.forecasts && temperatureScale == other.temperatureScale
            else -> false
        }

        override fun hashCode(): Int {
            var result = forecasts.hashCode()
            result = 31 * result + (temperatureScale?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String = "ManyLocations(forecasts=$forecasts, temperatureScale=$temperatureScale)"
    }

    class OneLocation(
        val forecast: ForecastForView
    ) : WeatherState() {
        override fun equals(other: Any?): Boolean = when {
            this === other -> true
            other is OneLocation -> forecast == other.forecast
            else -> false
        }

        override fun hashCode(): Int = forecast.hashCode()
        override fun toString(): String = "OneLocation(forecast=$forecast)"
    }

    object NoLocation : WeatherState()

}
