/*
 * Holds one overlay row from the network and converts its image responses into OverlayImageDb
 * models each time they are read.
 */
package galsatia.pgs.com.galsatia.components.network.model.inspiration

import com.google.gson.annotations.SerializedName
import galsatia.pgs.com.galsatia.model.inspirations.OverlayImageDb

class OverlayRowResponse {
    @SerializedName("id")
    var id: Int = 0
    /**
     * The JSON key overlayImages fills this field even though the Kotlin name differs.
     */
    @SerializedName("overlayImages")
    var overlayImageResponses: List<OverlayImageResponse>? = null
    @SerializedName("position")
    var position: Int = 0
    @SerializedName("title")
    var title: String? = null

    /**
     * Rebuilds the list on every read, so each access yields fresh OverlayImageDb objects that
     * copy all five image fields and keep the response order, unsorted.
     */
    val overlayImageDbs: List<OverlayImageDb>
        get() {
            // Yields an empty list when the response had no overlayImages.
            return overlayImageResponses.orEmpty()
                    .map  { overlayImageResponse ->
                        OverlayImageDb().apply {
                            imageLastUpdate = overlayImageResponse.imageLastUpdate
                            description = overlayImageResponse.description
                            position = overlayImageResponse.position
                            id = overlayImageResponse.id
                            imageUrl = overlayImageResponse.imageUrl
                        }
                    }
        }
}
