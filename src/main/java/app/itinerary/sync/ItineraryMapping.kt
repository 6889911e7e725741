/*
 * Converts a nested itinerary response into a DbNestedItinerary row that is keyed by the given
 * location and itinerary ids.
 */
package app.itinerary.sync

import app.cache.entity.DbNestedItinerary
import galsatia.pgs.com.galsatia.components.network.model.LocationResponse
import galsatia.pgs.com.galsatia.components.network.model.nesting.NestedItineraryResponse

fun NestedItineraryResponse.toEntity(itineraryId: Long, location: LocationResponse) = mapItinerary(this, itineraryId, location)

private fun mapItinerary(nestedItinerary: NestedItineraryResponse, itineraryId: Long, location: LocationResponse): DbNestedItinerary {
  // The location id comes first and is widened to Long; the other fields are copied from the
  // response in order.
  return DbNestedItinerary(

      location.id.toLong(), itineraryId, nestedItinerary.nestedItineraryId, nestedItinerary.shortDescription,
      nestedItinerary.longDescription, nestedItinerary.displayBookNow)
}
