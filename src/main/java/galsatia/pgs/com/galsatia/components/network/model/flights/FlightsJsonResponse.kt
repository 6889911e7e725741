/*
 * Top-level Gson response holding a list of flight alerts, empty when the key is absent.
 */
package galsatia.pgs.com.galsatia.components.network.model.flights

import com.google.gson.annotations.SerializedName

class FlightsJsonResponse {
    @SerializedName("flightAlerts")
    val flightAlerts : List<FlightAlertJson> = emptyList()
}
