/*
 * Gson model of one end of a flight, departure or arrival: the airport, city, terminal and gate,
 * the scheduled and estimated timestamps and the airport's time offset, each nullable.
 */
package galsatia.pgs.com.galsatia.components.network.model.flights

import com.google.gson.annotations.SerializedName

data class FlightPoint(

    @SerializedName("airportCode")
    val airportCode : String? = null,
    @SerializedName("airportName")
    val airportName : String? = null,
    @SerializedName("cityName")
    val cityName : String? = null,
    @SerializedName("scheduled")
    val scheduledTimestamp : Long? = null,
    @SerializedName("estimated")
    val estimatedTimestamp : Long? =null,
    @SerializedName("airportTimeOffset")
    val airportTimeOffset : Double? = null,
    @SerializedName("terminal")
    val terminal : String? = null,
    @SerializedName("gate")
    val gate : String? = null

)
