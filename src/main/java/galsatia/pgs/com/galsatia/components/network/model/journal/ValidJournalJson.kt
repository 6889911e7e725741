/*
 * Describes one note the server accepted, with its uuid, file and webpage URLs, timestamps and id.
 */
package galsatia.pgs.com.galsatia.components.network.model.journal

import com.google.gson.annotations.SerializedName
import java.util.UUID

data class ValidJournalJson(
        @SerializedName("uuid")
        var uuid: UUID? = null,
        @SerializedName("fileUrl")
        var fileUrl: String? = null,
        @SerializedName("webpageUrl")
        var webpageUrl: String? = null,
        @SerializedName("imageLastUpdated")
        var imageLastUpdated: Long? = null,
        @SerializedName("lastUpdated")
        var lastUpdated: Long? = null,
        @SerializedName("id")
        var id: Int = 0)
