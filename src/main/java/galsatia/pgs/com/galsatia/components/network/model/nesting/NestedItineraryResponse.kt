/*
 * Carries one nested itinerary parsed by Gson, with the JSON key "galsatiaId" mapped to
 * nestedItineraryId; the text fields and displayBookNow are nullable, so absent keys leave them
 * null.
 */
package galsatia.pgs.com.galsatia.components.network.model.nesting

import com.google.gson.annotations.SerializedName

data class NestedItineraryResponse (
    @SerializedName("galsatiaId") val nestedItineraryId: Long,
    @SerializedName("operatorCode") val operatorCode: String?,
    @SerializedName("referenceCode") val referenceCode: String?,
    @SerializedName("shortDescription")val shortDescription: String?,
    @SerializedName("longDescription") val longDescription: String?,
    @SerializedName("displayBookNow") val displayBookNow: Boolean?
)
