/*
 * Builds a NestedItinerary from a stored entity together with separately loaded images and
 * features, and returns null when no entity is given.
 */
package app.buttons

import app.cache.entity.DbNestedItinerary
import galsatia.pgs.com.galsatia.features.maps.model.Feature
import galsatia.pgs.com.galsatia.features.maps.model.NestedItinerary
import galsatia.pgs.com.galsatia.model.common.GalleryPicture

fun createNestedItinerary(
    entity: DbNestedItinerary?,
    images: List<GalleryPicture>,
    fetaures: List<Feature>
): NestedItinerary? {
    return if (entity != null) {
        // Arguments are positional: id, short description, long description, images, features.
        NestedItinerary(
            entity.nestedItineraryId,
            entity.shortDescription,
            entity.longDescription,
            images,
            fetaures
        )
    } else null
}
