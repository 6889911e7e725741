package galsatia.pgs.com.galsatia.features.weather.model.forecast

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Represents a forecast for a single point in the future.
 */
data class DayForecast (
        /**
         * Timestamp of the forecast.
         */
        @SerializedName("timestamp") val timestamp: Long = 0L,

        /**
         * Identifier of a representative weather icon.
         */
        @SerializedName("icon") val icon: String? = null,

        /**
         * The temperature rounded to a whole number.
         */
        @SerializedName("tempkqa") val temp: Int = 0
) : Serializable
