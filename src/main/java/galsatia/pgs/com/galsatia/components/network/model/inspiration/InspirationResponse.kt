/*
 * Holds one inspiration as Gson parses it from the network. Every field is nullable with a null
 * default, so missing JSON keys leave nulls rather than failing. getMappedOverlayRows copies each
 * OverlayRowResponse, with its images already converted, into a new OverlayRow.
 */
package galsatia.pgs.com.galsatia.components.network.model.inspiration

import com.google.gson.annotations.SerializedName
import galsatia.pgs.com.galsatia.model.inspirations.OverlayRow

data class InspirationResponse(
        @SerializedName("id")
        val id: Long? = null,
        @SerializedName("operatorCode")
        val operatorCode: String? = null,
        @SerializedName("operatorLogo")
        val operatorLogo: String? = null,
        @SerializedName("operatorLogoLastUpdate")
        val operatorLogoLastUpdate: Long? = null,
        @SerializedName("referenceCode")
        val referenceCode: String? = null,
        @SerializedName("label")
        val label: String? = null,
        @SerializedName("contactEmail")
        val contactEmail: String? = null,
        @SerializedName("contactPhoneNumber")
        val contactPhoneNumber: String? = null,
        @SerializedName("overlayRows")
        val overlayRows: List<OverlayRowResponse>? = null)
{
    /**
     * Joins the operator and reference codes with a hyphen, so "AB" and "12" give "AB-12".
     */
    val fullReferenceCode: String
        get() = "$operatorCode-$referenceCode"


    fun getMappedOverlayRows(): List<OverlayRow> {
        val rows = ArrayList<OverlayRow>()
        overlayRows?.forEach {
            val overlayRow = OverlayRow().apply {
                    title = it.title
                    position = it.position
                    id = it.id
                    overlayImageDbs = it.overlayImageDbs
                }

            rows.add(overlayRow)
        }

        // Sorts by id, not by position, so rows with ids 3 then 1 come back as 1, 3; a null
        // overlayRows gives an empty list.
        return rows.sortedBy { it.id }
    }
}
