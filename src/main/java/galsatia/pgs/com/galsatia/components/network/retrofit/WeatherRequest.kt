/*
 * Declares the forecast call. mode, units and APPID are fixed in the path string, and lat and lon
 * are appended as queries. The caller must execute or enqueue the returned Call itself.
 */
package galsatia.pgs.com.galsatia.components.network.retrofit

import retrofit2.http.GET
import retrofit2.http.Query
import galsatia.pgs.com.galsatia.components.network.model.weather.WeatherForecast

interface WeatherRequest {

    @GET("forecast?mode=json&units=metric&APPID=" + "WEATHER_APP_ID_PLACEHOLDER")
    fun getWeatherForecast(
            @Query("lat") lat: Double,
            @Query("lon") lon: Double
    ): retrofit2.Call<WeatherForecast>
}
