package app.flights.di

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Hours
import galsatia.pgs.com.galsatia.features.flights.model.database.Flight

/*
* Used to calculate DateTime objects and other variables that require conversion calculations.
* */

fun Flight.calculateTimings(): FlightTimings {
    // Offsets are in hours and may be fractional; multiplying by 3600000 gives millis, e.g. 5.5
    // gives 19800000 for a +05:30 zone.
    val departureTimeZone = DateTimeZone.forOffsetMillis((departureAirportTimeOffset * 3600000).toInt())
    val arrivalTimeZone = DateTimeZone.forOffsetMillis((arrivalAirportTimeOffset * 3600000).toInt())
    val departureScheduledDateTime = DateTime(departureScheduledTimestamp, departureTimeZone)
    val arrivalScheduledDateTime = DateTime(arrivalScheduledTimestamp, arrivalTimeZone)
    val arrivalEstimatedDateTime = if (arrivalEstimatedTimestamp == 0L) arrivalScheduledDateTime
            else DateTime(arrivalEstimatedTimestamp, arrivalTimeZone)
    // Computed in the device zone, so the offset zones above do not affect it; a departure already
    // past yields a negative count, which still passes the 48 check.
    val timeUntilDeparture = Hours.hoursBetween(DateTime.now(), DateTime(departureScheduledTimestamp)).hours
    // True from 48 hours before departure until the estimated arrival (or the scheduled one when no
    // estimate exists) has passed, so in-flight
    // rows stay highlighted.
    val isFlightDepartureInLessThan48h =
            DateTime.now().millis < arrivalEstimatedDateTime.millis && timeUntilDeparture <= 48
    return FlightTimings(
            isFlightDepartureInLessThan48h,
            departureScheduledDateTime,
            arrivalScheduledDateTime)
}
