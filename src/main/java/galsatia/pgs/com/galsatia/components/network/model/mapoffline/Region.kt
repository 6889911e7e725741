/*
 * One requested area: a latitude/longitude point plus an optional size, sent through Gson.
 */
package galsatia.pgs.com.galsatia.components.network.model.mapoffline

import com.google.gson.annotations.SerializedName

data class Region(
    @SerializedName("latitude")
    val latitude: Double,
    @SerializedName("longitude")
    val longitude: Double,
    @SerializedName("size")
    val size: Int? = null,
)
