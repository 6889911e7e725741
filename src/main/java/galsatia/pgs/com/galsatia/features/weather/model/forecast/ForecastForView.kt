package galsatia.pgs.com.galsatia.features.weather.model.forecast

/**
 * A [Forecast] that lists a few extra things important for UI display.
 */
class ForecastForView : Forecast {
    /**
     * Not copied from the source forecast; it stays 0 until set.
     */
    var locationId: Int = 0

    /**
     * Converting [Forecast] to [ForecastForView]
     *
     * @param forecast [Forecast] to map
     */
    constructor(forecast: Forecast) : super() {
        // Copies the fields one by one, so forecasts is the same list as the source's, not a copy.
        cityName = forecast.cityName
        latitude = forecast.latitude
        longitude = forecast.longitude
        forecasts = forecast.forecasts
        timezone = forecast.timezone
    }
}
