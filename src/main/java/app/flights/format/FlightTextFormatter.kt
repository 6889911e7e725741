/*
 * Turns a Flight into display text for one departure or arrival time: a prefix label, the clock
 * time and an am/pm suffix. Each format method builds a fixed-offset zone from the airport's hour
 * offset so times print in airport local time. It then picks which timestamp to show and prints it
 * in 24-hour or 12-hour style, following the device setting. formatDeparture and formatArrival
 * choose between estimated and scheduled times by flight status and by comparing the estimate with
 * the schedule and the clock, while formatDepartureTime and formatArrivalTime always use the
 * schedule. The object holds no state.
 */
package app.flights.format

import android.content.Context
import android.text.format.DateFormat
import app.buttons.DateFormats
import com.galsatia.apps.redmountain.R
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import galsatia.pgs.com.galsatia.features.flights.model.database.Flight

/*
* Used to transform Flight data models to readable text for the UI.
* */

object FlightTextFormatter {

    /**
     * Time is always set; prefix is a status label or null, and suffix is the upper-cased am/pm
     * marker in 12-hour mode or null in 24-hour mode.
     */
    data class FlightTime(val prefix: String?, val time: String, val suffix: String?)

    fun formatDeparture(context: Context, flight: Flight): FlightTime {
        /**
         * The offset is in hours, so multiplying by 3600000 gives milliseconds: an offset of 2
         * becomes 7200000, a zone two hours ahead of UTC.
         */
        val departureZone = DateTimeZone.forOffsetMillis((flight.departureAirportTimeOffset * 3600000).toInt())
        var departureText: String?
        var timeText: String
        var amPmText: String?
        val departureDate: DateTime
        val estimatedDate = DateTime(flight.departureEstimatedTimestamp, departureZone)
        val scheduledDate = DateTime(flight.departureScheduledTimestamp, departureZone)
        /**
         * Branch order decides the label: status is checked first, then a non-zero estimate
         * already in the past counts as actual, and only a future estimate that differs from the
         * schedule is labelled estimated. With schedule 10:00 and estimate 10:30, this shows
         * actual 10:30 at 11:00 and estimated 10:30 at 09:00. A future estimate equal to the
         * schedule falls to the last branch with no prefix.
         */
        when {
            flight.status == "Active" || flight.status == "Landed" -> {
                departureText = context.getString(R.string.flights_actual_text)
                departureDate = estimatedDate
            }
            flight.status == "Cancelled" -> {
                departureText = context.getString(R.string.flights_canceled_text)
                // A zero estimate means none was recorded, so a cancelled flight falls back to its
                // scheduled time.
                departureDate = if (flight.departureEstimatedTimestamp != 0L) estimatedDate else scheduledDate
            }
            flight.departureEstimatedTimestamp != 0L && flight.departureEstimatedTimestamp < System.currentTimeMillis() -> {
                departureText = context.getString(R.string.flights_actual_text)
                departureDate = estimatedDate
            }
            flight.departureEstimatedTimestamp != 0L && flight.departureEstimatedTimestamp != flight.departureScheduledTimestamp -> {
                departureText = context.getString(R.string.flights_estimated_text)
                departureDate = estimatedDate
            }
            else -> {
                departureText = null
                departureDate = scheduledDate
            }
        }
        /**
         * The device's 24-hour setting picks the pattern; only the 12-hour path fills the suffix.
         */
        if (DateFormat.is24HourFormat(context)) {
            timeText = DateFormats.getTime24hFormat().print(departureDate)
            amPmText = null
        } else {
            timeText = DateFormats.getTime12hFormat().print(departureDate)
            amPmText = DateFormats.getAmPmFormat().print(departureDate).toUpperCase()
        }
        return FlightTime(departureText, timeText, amPmText)
    }

    fun formatArrival(context: Context, flight: Flight): FlightTime {
        val arrivalZone = DateTimeZone.forOffsetMillis((flight.arrivalAirportTimeOffset * 3600000).toInt())
        var arrivalText: String?
        var timeText: String
        var amPmText: String?
        val arrivalDate: DateTime
        val estimatedDate = DateTime(flight.arrivalEstimatedTimestamp, arrivalZone)
        val scheduledDate = DateTime(flight.arrivalScheduledTimestamp, arrivalZone)
        when {
            // Unlike departure, only Landed counts as actual here; an Active flight goes through
            // the timestamp checks below.
            flight.status == "Landed" -> {
                arrivalText = context.getString(R.string.flights_actual_text)
                arrivalDate = estimatedDate
            }
            flight.status == "Cancelled" -> {
                arrivalText = context.getString(R.string.flights_canceled_text)
                arrivalDate = if (flight.arrivalEstimatedTimestamp != 0L) estimatedDate else scheduledDate
            }
            flight.arrivalEstimatedTimestamp != 0L && flight.arrivalEstimatedTimestamp < System.currentTimeMillis() -> {
                arrivalText = context.getString(R.string.flights_actual_text)
                arrivalDate = estimatedDate
            }
            flight.arrivalEstimatedTimestamp != 0L && flight.arrivalEstimatedTimestamp != flight.arrivalScheduledTimestamp -> {
                arrivalText = context.getString(R.string.flights_estimated_text)
                arrivalDate = estimatedDate
            }
            else -> {
                arrivalText = null
                arrivalDate = scheduledDate
            }
        }
        if (DateFormat.is24HourFormat(context)) {
            timeText = DateFormats.getTime24hFormat().print(arrivalDate)
            amPmText = null
        } else {
            timeText = DateFormats.getTime12hFormat().print(arrivalDate)
            amPmText = DateFormats.getAmPmFormat().print(arrivalDate).toUpperCase()
        }
        return FlightTime(arrivalText, timeText, amPmText)
    }

    /**
     * Ignores status and estimates: the prefix is always null and the scheduled departure is
     * printed.
     */
    fun formatDepartureTime(context: Context, flight: Flight): FlightTime {
        val departureZone = DateTimeZone.forOffsetMillis((flight.departureAirportTimeOffset * 3600000).toInt())
        val departureText: String?
        val timeText: String
        var amPmText: String?
        val scheduledDate = DateTime(flight.departureScheduledTimestamp, departureZone)
        departureText = null
        if (DateFormat.is24HourFormat(context)) {
            timeText = DateFormats.getTime24hFormat().print(scheduledDate)
            amPmText = null
        } else {
            timeText = DateFormats.getTime12hFormat().print(scheduledDate)
            amPmText = DateFormats.getAmPmFormat().print(scheduledDate).toUpperCase()
        }
        return FlightTime(departureText, timeText, amPmText)
    }

    /**
     * Arrival counterpart of formatDepartureTime, always printing the scheduled arrival with no
     * prefix.
     */
    fun formatArrivalTime(context: Context, flight: Flight): FlightTime {
        val arrivalZone = DateTimeZone.forOffsetMillis((flight.arrivalAirportTimeOffset * 3600000).toInt())
        val arrivalText: String?
        val timeText: String
        var amPmText: String?
        val scheduledDate = DateTime(flight.arrivalScheduledTimestamp, arrivalZone)
        arrivalText = null
        if (DateFormat.is24HourFormat(context)) {
            timeText = DateFormats.getTime24hFormat().print(scheduledDate)
            amPmText = null
        } else {
            timeText = DateFormats.getTime12hFormat().print(scheduledDate)
            amPmText = DateFormats.getAmPmFormat().print(scheduledDate).toUpperCase()
        }
        return FlightTime(arrivalText, timeText, amPmText)
    }

    /**
     * Same hour-to-millisecond conversion as inside the format methods, returned for callers that
     * need the airport zone.
     */
    fun departureZone(flight: Flight): DateTimeZone =
            DateTimeZone.forOffsetMillis((flight.departureAirportTimeOffset * 3600000).toInt())

    fun arrivalZone(flight: Flight): DateTimeZone =
            DateTimeZone.forOffsetMillis((flight.arrivalAirportTimeOffset * 3600000).toInt())

    /**
     * Prints in the zone carried by dateTime, so a DateTime built with an airport zone gives that
     * airport's local date, in the locale's medium date style.
     */
    fun formatDate(dateTime: DateTime): String = dateTime.toString(DateTimeFormat.mediumDate())
}
