/*
 * Describes the city block of a weather forecast. Every constructor parameter has a default, so
 * Kotlin also emits a no-argument constructor for Gson, and keys absent from the JSON keep 0 or
 * null.
 */
package galsatia.pgs.com.galsatia.components.network.model.weather

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DMWCity(@field:SerializedName("id") val id: Int = 0,
              @field:SerializedName("name") val name: String? = null,
              @field:SerializedName("coord") val coord: Coord? = null,
              @field:SerializedName("country") val country: String? = null,
              @field:SerializedName("population") val population: Int = 0,
              @field:SerializedName("sys") val sys: Sys? = null
): Serializable {

    /**
     * Gson sets this population from the JSON, but it is private, so only the top-level population
     * of DMWCity can be read by callers.
     */
    inner class Sys : Serializable {
        @SerializedName("population")
        private val population: Int = 0
    }

    inner class Coord : Serializable {
        @SerializedName("lon")
        val lon: Float = 0.toFloat()

        @SerializedName("lat")
        val lat: Float = 0.toFloat()
    }
}
