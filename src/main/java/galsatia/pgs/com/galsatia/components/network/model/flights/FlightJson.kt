/*
 * Gson model of one flight: its airline, number, status, map data and departure and arrival
 * points, each field nullable and null when its key is absent.
 */
package galsatia.pgs.com.galsatia.components.network.model.flights

import com.google.gson.annotations.SerializedName

/**
 * The key briefId fills dailyId, and Map here means this package's Map class, not Kotlin's.
 */
data class FlightJson(
    @SerializedName("id")
    val id: Int? = null,
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("lastUpdate")
    val lastUpdate: Long? = null,
    @SerializedName("referenceNumber")
    val referenceNumber: String? = null,
    @SerializedName("airlineCode")
    val airlineCode: String? = null,
    @SerializedName("flightNumber")
    val flightNumber: String? = null,
    @SerializedName("airlineName")
    val airlineName: String? = null,
    @SerializedName("map")
    val map: Map? = null,
    @SerializedName("departure")
    val departure: FlightPoint? = null,
    @SerializedName("arrival")
    val arrival: FlightPoint? = null,
    @SerializedName("briefId")
    val dailyId: Long? = null
)
