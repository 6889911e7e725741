/*
 * Immutable do-not-disturb request tied to an itinerary, booking, optional room and device token.
 */
package app.notification.db

data class DbDoNotDisturb(
        val requestedAt: Long,
        val time: Int,
        val bookingName: String,
        val roomNumber: String?,
        val deviceToken: String,
        val validUntil: Long,
        val itineraryId: Long
)
