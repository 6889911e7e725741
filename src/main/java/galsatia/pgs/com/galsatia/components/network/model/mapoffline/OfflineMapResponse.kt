/*
 * Gson-decoded reply to the offline-map request, in which either retry or url may be absent.
 */
package galsatia.pgs.com.galsatia.components.network.model.mapoffline

import com.google.gson.annotations.SerializedName

data class OfflineMapResponse(
    @SerializedName("retry")
    val retry: Int? = null,
    @SerializedName("url")
    val url: String? = null,
)
