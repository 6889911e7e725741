package app.util

import app.inject.repository.ItineraryData
import java.util.TimeZone
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import galsatia.pgs.com.galsatia.components.bottommenu.ButtonType
import galsatia.pgs.com.galsatia.model.Daily
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.MenuButton

// Departure time (epoch seconds) in millis, shifted by dayNumber days in the itinerary's time zone.
fun dayStartMillis(itinerary: Itinerary, dayNumber: Int): Long {
    // Seconds become millis before building the DateTime, so plusDays steps calendar days in the
    // itinerary zone; across a DST change a day may be 23 or 25 hours.
    val tripStart = DateTime(
        itinerary.departureDate * 1000,
        DateTimeZone.forTimeZone(TimeZone.getTimeZone(itinerary.mTimeZone)))
    return tripStart.plusDays(dayNumber).millis
}

fun getTripProgress(itinerary: Itinerary): Int? =
    if (!itinerary.isOperatorUserFeatureSbi) null
    else getDayNumber(itinerary.departureDate * 1000L, itinerary.returnDate * 1000L, itinerary.mTimeZone)

// Trip bounds in millis from days that have a location set, else whole-trip bounds.
fun getTripBounds(parent: Itinerary, dailiesWithLocation: List<Daily>): Pair<Long, Long> {
    if (dailiesWithLocation.isNotEmpty()) {
        // Daily days are 1-based, so day 1 maps to an offset of 0 days from departure.
        val startDay = dailiesWithLocation.first().day - 1 // day 1 is the departure day
        // The last day is not reduced by one, so the end bound falls at the start of the day after
        // it.
        val endDay = dailiesWithLocation.last().day
        return dayStartMillis(parent, startDay) to dayStartMillis(parent, endDay)
    }
    val startMillis = parent.departureDate * 1000L
    return startMillis to parent.returnDate * 1000L
}

fun pickTimeForField(field: String?, startMillis: Long, endMillis: Long): Long = when (field) {
    // With no relative-to field the base time is 0, so the button offset counts from the epoch.
    null -> 0
    "startDate" -> startMillis
    else -> endMillis
}

// true if both relative-to fields are filled
fun MenuButton.hasBothTexts(): Boolean =
    !startAtRelativeTo.isNullOrEmpty() && !endAtRelativeTo.isNullOrEmpty()

// open stay = stay with user data but without createdAt
fun ItineraryData.isOpenStay(): Boolean =
    itinerary.type == "stay" && userData != null && userData?.createdAt == null

// `startAtRelativeTo = null && endAtRelativeTo = null && startAt = null&& endAt = null` is considered to be an empty button
fun MenuButton.isEmptyButton(): Boolean =
    startAtRelativeTo.isNullOrEmpty() && endAtRelativeTo.isNullOrEmpty() && startAt == null && endAt == null

/**
 * The elapsed time and the interval are both in millis; every caller passes the interval in millis,
 * for example 86400000 for one day.
 */
fun Itinerary.shouldRefresh(refreshPages: Boolean, refreshIntervalMillis: Int, nowMillis: Long): Boolean =
    lastRefreshTimestamp == null || refreshPages || nowMillis - lastRefreshTimestamp!! > refreshIntervalMillis

// Checks if the button should be displayed base on the itinerary data & button data.
// The offsets of the buttons are added, if the `XandY` fields are available then time of the given `XandY` field is used as 'base-time-offset'.
fun isVisibleAt(button: MenuButton, itineraryData: ItineraryData, nowMillis: Long): Boolean {
    val menuButton = button
    val disableButtonMessaging =
        menuButton.segue == ButtonType.MESSAGING.segue && itineraryData.isOpenStay() && menuButton.requirePersonalDetails == true
    // Messaging that needs personal details stays hidden for an open stay, ahead of every other
    // rule.
    if (disableButtonMessaging) {
        return false
    } else if (menuButton.isEmptyButton() && menuButton.requirePersonalDetails != true) {
        return true
    } else if (menuButton.hasBothTexts() && itineraryData.isOpenStay() && menuButton.requirePersonalDetails == true) {
        return false
    } else {
        val tripRange: Pair<Long, Long> =
            if (itineraryData.itinerary.type == "stay") {
                val parent = itineraryData.parentItinerary
                if (parent != null) {
                    getTripBounds(parent, itineraryData.dailiesForNesting)
                } else {
                    // No parent itinerary: use the user data's timestamps.
                    (itineraryData.userData?.createdAt ?: 0L) to (itineraryData.userData?.updatedAt ?: 0L)
                }
            } else {
                (itineraryData.itinerary.departureDate ?: 0L) * 1000 to (itineraryData.itinerary.returnDate ?: 0L) * 1000
            }
        val tripDepartureDate = tripRange.first
        val tripReturnDate = tripRange.second

        val startTime = addOffsetSeconds(pickTimeForField(menuButton.startAtRelativeTo, tripDepartureDate, tripReturnDate), menuButton.startAt)
        val finishTime = addOffsetSeconds(pickTimeForField(menuButton.endAtRelativeTo, tripDepartureDate, tripReturnDate), menuButton.endAt)

        // A missing endAt leaves the window open at the end, a missing startAt leaves it open at
        // the start; both bounds are strict.
        return if (menuButton.endAt == null) {
            when (nowMillis > startTime) {
                true -> true
                else -> false
            }
        } else if (menuButton.startAt == null) {
            when (nowMillis < finishTime) {
                true -> true
                else -> false
            }
        } else {
            when (nowMillis > startTime && nowMillis < finishTime) {
                true -> true
                else -> false
            }
        }
    }
}

fun addOffsetSeconds(baseMillis: Long, seconds: Int?) : Long {
    // A null offset yields 0 rather than the base time, so a null startAt or endAt gives a bound
    // of 0.
    var finishTime = 0L
    if (seconds != null) {
        finishTime = baseMillis + seconds * 1000L
    }
    return finishTime
}
