/*
 * Gson model of a flight's map: a URL and when it was last updated.
 */
package galsatia.pgs.com.galsatia.components.network.model.flights

import com.google.gson.annotations.SerializedName

data class Map(
    @SerializedName("lastUpdate")
    val lastUpdate : Long? = null,
    @SerializedName("url")
    val url : String? = null
)
