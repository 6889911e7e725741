/*
 * Gson-serialized request payload naming a version, a style and the regions to fetch offline.
 */
package galsatia.pgs.com.galsatia.components.network.model.mapoffline

import com.google.gson.annotations.SerializedName

data class OfflineMapBody(
    @SerializedName("version")
    val version: String,
    @SerializedName("regions")
    val regions: List<Region>,
    @SerializedName("style")
    val style: String,
)
