/*
 * Gson model of one flight alert, with an id and its list of flights.
 */
package galsatia.pgs.com.galsatia.components.network.model.flights

import com.google.gson.annotations.SerializedName

class FlightAlertJson {
    @SerializedName("id")
    private val id: Int? = null
    @SerializedName("flights")
    val flights : List<FlightJson> = emptyList()


}
