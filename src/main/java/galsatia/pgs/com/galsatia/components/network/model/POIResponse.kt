/*
 * Describes a point of interest: its coordinates, icon and info labels, description and
 * attachment.
 */
package galsatia.pgs.com.galsatia.components.network.model

import com.google.gson.annotations.SerializedName

/**
 * This is a plain class, not a data class, so equality is by identity and there is no copy. Keys
 * absent from the JSON leave the initial values.
 */
class POIResponse {
    @SerializedName("id")
    var id: Int? = null

    @SerializedName("attachment")
    var attachment: DetailsAttachmentJson? = null

    @SerializedName("country")
    var country: String? = null

    @SerializedName("iconId")
    var iconId: Int? = null

    @SerializedName("iconLabel")
    var iconLabel: String? = null

    @SerializedName("infoLabel")
    var infoLabel: String? = null

    /**
     * The property lastUpdate reads the JSON key lastUpdated.
     */
    @SerializedName("lastUpdated")
    var lastUpdate: String? = null

    @SerializedName("latitude")
    var latitude: Double = 0.toDouble()

    @SerializedName("longDescription")
    var longDescription: String? = null

    @SerializedName("longitude")
    var longitude: Double = 0.toDouble()
}
