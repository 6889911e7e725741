package app.flights.di

import org.joda.time.DateTime

/*
* Data class containing the timings of a flight, as calculated by calculateTimings.
* */

data class FlightTimings(
        val isFlightDepartureInLessThan48h: Boolean,
        val departureScheduledDateTime: DateTime,
        val arrivalScheduledDateTime: DateTime
)
