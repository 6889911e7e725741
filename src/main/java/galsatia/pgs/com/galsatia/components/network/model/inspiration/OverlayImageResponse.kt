/*
 * Carries one overlay image as parsed by Gson; when keys are missing, the numeric fields default
 * to 0 and the text fields to null.
 */
package galsatia.pgs.com.galsatia.components.network.model.inspiration

import com.google.gson.annotations.SerializedName

data class OverlayImageResponse(
        @SerializedName("id")
        var id: Int = 0,
        @SerializedName("position")
        var position: Int = 0,
        @SerializedName("imageUrl")
        var imageUrl: String? = null,
        @SerializedName("description")
        var description: String? = null,
        @SerializedName("imageLastUpdate")
        var imageLastUpdate: Long = 0)
