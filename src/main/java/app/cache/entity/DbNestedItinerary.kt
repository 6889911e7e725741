/*
 * Cached link from a location and itinerary to a nested itinerary, with optional texts and booking
 * flag.
 */
package app.cache.entity

data class DbNestedItinerary(
        val locationId: Long,
        val itineraryId: Long,
        val nestedItineraryId: Long,
        val shortDescription: String?,
        val longDescription: String?,
        val displayBookNow: Boolean?)
