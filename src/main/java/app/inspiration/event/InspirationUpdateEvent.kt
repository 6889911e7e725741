package app.inspiration.event

/**
 * Triggered when inspiration itinerary was updated.
 *
 * @param refCode     itinerary refCode
 * @param success     is update was performed successfully
 * @param updated     is something was updated
 */
data class InspirationUpdateEvent(val refCode: String?, val success: Boolean, val updated: Boolean)
