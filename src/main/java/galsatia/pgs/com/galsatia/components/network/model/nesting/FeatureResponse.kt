/*
 * Holds one feature entry parsed by Gson; the JSON key "id" lands in backendId, and name and
 * groupName may be null.
 */
package galsatia.pgs.com.galsatia.components.network.model.nesting

import com.google.gson.annotations.SerializedName

data class FeatureResponse(
    @SerializedName("id") val backendId: Long,
    @SerializedName("iconId") val iconId: Long,
    @SerializedName("name") val name: String?,
    @SerializedName("isFeatured") val isFeatured: Boolean,
    @SerializedName("groupName") val groupName: String?)
