/*
 * Maps a FeatureResponse to a DbFeature for the given itinerary, turning a null name or groupName
 * into an empty string; id keeps its default.
 */
package app.cache.entity

import galsatia.pgs.com.galsatia.components.network.model.nesting.FeatureResponse

fun FeatureResponse.toDbFeature(itineraryId: Long): DbFeature {

    return DbFeature(backendId = this.backendId,
        itineraryId = itineraryId,
        iconId = this.iconId,
        name = this.name.orEmpty(),
        isFeatured = this.isFeatured,
        groupName = this.groupName.orEmpty())
}
