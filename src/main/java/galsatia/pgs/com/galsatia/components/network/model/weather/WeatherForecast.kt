/*
 * Wraps the whole forecast reply, with the city and the list of DMWItem steps public and cod,
 * message and cnt read but private. SerializedName has no use-site target here, yet it lands on
 * the backing fields because it cannot apply to parameters.
 */
package galsatia.pgs.com.galsatia.components.network.model.weather

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

data class WeatherForecast(
                      @SerializedName("cod") private val cod: Int? = null,
                      @SerializedName("message") private val message: Float? = null,
                      @SerializedName("city") val city: DMWCity? = null,
                      @SerializedName("cnt") private val cnt: Int? = null,
                      @SerializedName("list") val list: ArrayList<DMWItem>? = null
) : Serializable
