/*
 * Models one time step of the forecast list: a timestamp, groups of readings and the step's date
 * as text. Each group is a Serializable inner class that Gson fills by reflection, and absent keys
 * keep their 0 or null defaults. Outside code can read only the public nested values: temp, wind
 * speed and direction, and the condition icon.
 */
package galsatia.pgs.com.galsatia.components.network.model.weather

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

data class DMWItem(@field:SerializedName("dt") val dt: Long= 0,
              @field:SerializedName("main") val main: MainInfo? = null,
              @field:SerializedName("weather") val weather: ArrayList<WeatherCond>? = null,
              @field:SerializedName("clouds") val clouds: Clouds? = null,
              @field:SerializedName("wind") val wind: Wind? = null,
              @field:SerializedName("rain") val rain: Rain? = null,
              @field:SerializedName("sys") val sys: ItemSys? = null,
              @field:SerializedName("dt_txt") val dt_txt: String? = null // the forecasting date as text
): Serializable {

    inner class ItemSys : Serializable {
        @SerializedName("pod")
        private val pod: String? = null
    }

    inner class Rain : Serializable {
        /**
         * The JSON key 3h cannot be a Kotlin identifier, so the field has a different name and
         * relies on SerializedName for the mapping.
         */
        @SerializedName("3h")
        private val h: Float = 0.toFloat()
    }

    /**
     * Of the eight readings only temp is public. The rest are filled from the JSON but stay
     * readable only inside MainInfo.
     */
    inner class MainInfo : Serializable {
        @SerializedName("temp")
        val temp: Float = 0.toFloat()

        @SerializedName("temp_min")
        private val temp_min: Float = 0.toFloat()

        @SerializedName("temp_max")
        private val temp_max: Float = 0.toFloat()

        @SerializedName("pressure")
        private val pressure: Float = 0.toFloat()

        @SerializedName("sea_level")
        private val sea_level: Float = 0.toFloat()

        @SerializedName("grnd_level")
        private val grnd_level: Float = 0.toFloat()

        @SerializedName("humidity")
        private val humidity: Int = 0

        @SerializedName("temp_kf")
        private val temp_kf: Float = 0.toFloat()
    }

    inner class Wind : Serializable {
        @SerializedName("speed")
        val speed: Float = 0.toFloat()

        @SerializedName("deg")
        val deg: Float = 0.toFloat()
    }

    inner class Clouds : Serializable {
        @SerializedName("all")
        private val all: Int = 0
    }

    inner class WeatherCond : Serializable {
        @SerializedName("id")
        private val id: Int = 0

        @SerializedName("main")
        private val main: String? = null

        @SerializedName("description")
        private val description: String? = null

        @SerializedName("icon")
        val icon: String? = null
    }
}
