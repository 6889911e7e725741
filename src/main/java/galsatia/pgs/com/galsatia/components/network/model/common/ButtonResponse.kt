/*
 * Holds one button decoded from JSON, pairing an optional attachment with its name.
 */
package galsatia.pgs.com.galsatia.components.network.model.common

import com.google.gson.annotations.SerializedName
import galsatia.pgs.com.galsatia.components.network.model.DetailsAttachmentJson

/**
 * Only lastUpdate is non-null, and it is typed Long here.
 */
data class ButtonResponse(
    @SerializedName("id") val id : Long?,
    @SerializedName("name") val name : String?,
    @SerializedName("attachment") val attachment: DetailsAttachmentJson?,
    @SerializedName("lastUpdate") val lastUpdate: Long
)
