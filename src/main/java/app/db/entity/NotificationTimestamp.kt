/*
 * Computes when to show a notification, in epoch milliseconds: a stay's user dates or the
 * itinerary's departure and return give a reference, offset by showAt days and deliveryAt seconds
 * in the itinerary's zone.
 */
package app.db.entity

import java.util.TimeZone

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDateTime

import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.RelativeTo

@Suppress("IntroduceWhenSubject")
fun Notification.getTimestampToShowTimeNotification(itinerary: Itinerary, userData: DbUserData?): Long? {
    val (departureSeconds, returnDateSeconds) = if (itinerary.type == "stay") {
        val startTimestamp = userData?.startTimestamp
        val endTimestamp = userData?.endTimestamp
        // Stay itineraries need both user timestamps; without either the result is null.
        if (startTimestamp === null || endTimestamp == null) {
            return null
        }

        // User timestamps are milliseconds; each is moved back 12 hours and turned into seconds,
        // e.g. 86,400,000 ms becomes 43,200 s.
        Pair((startTimestamp - 12 * 60 * 60 * 1000) / 1000,
                (endTimestamp - 12 * 60 * 60 * 1000) / 1000)
    } else {
        Pair(itinerary.departureDate, itinerary.returnDate)
    }

    val referenceDay = if (relativeTo == RelativeTo.START) departureSeconds else returnDateSeconds

    return when (relativeTo) {
        null -> 0
        RelativeTo.START, RelativeTo.END -> {
            if (itinerary.type == "stay" && userData != null) {
                // Adds days and seconds on the itinerary zone's local clock, then reads that
                // through the default zone; showAt and deliveryAt must be non-null.
                DateTime(referenceDay * 1000).toDateTime(DateTimeZone.forTimeZone(TimeZone.getTimeZone(itinerary.mTimeZone))).toLocalDateTime().plusDays(showAt!!.toInt()).plusSeconds(deliveryAt!!.toInt()).toDateTime().millis
            } else {
                // whole days since the epoch in the itinerary's time zone; showAt counts days, deliveryAt seconds
                val utcDay = (referenceDay + TimeZone.getTimeZone(itinerary.mTimeZone).rawOffset / 1000).toInt() / 86400
                (utcDay * 86400L + showAt!! * 86400 + deliveryAt!!) * 1000 - DateTime.now().zone.getOffset((utcDay * 86400L + showAt * 86400 + deliveryAt) * 1000)
            }
        }
        // Absolute: deliveryAt seconds become milliseconds via local time; a missing deliveryAt
        // gives 0.
        RelativeTo.ABSOLUTE -> deliveryAt?.let { LocalDateTime(it * 1000).toDateTime().millis } ?: 0
    }
}
