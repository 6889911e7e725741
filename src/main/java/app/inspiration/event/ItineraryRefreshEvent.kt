package app.inspiration.event

/**
 * Triggered when new itinerary version was loaded and processed.
 *
 * @param refCode										itinerary refCode
 * @param itineraryId								itineraryId
 * @param success										was refresh finished successfully
 * @param errorCode (Optional)			error code in case if refresh was failed
 */
data class ItineraryRefreshEvent(val refCode: String, val itineraryId: Long?, val success: Boolean, val errorCode: Int? = null)
