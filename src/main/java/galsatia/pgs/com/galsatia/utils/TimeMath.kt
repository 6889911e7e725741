/*
 * Converts between epoch seconds and milliseconds and turns timestamps into localized text:
 * whole-day counts, relative "time ago" labels and itinerary day dates. The relative label picks
 * the largest whole unit (days, then hours, then minutes) from a Joda Interval and joins it with a
 * singular or plural resource suffix from getDateSuffix. The clock time is put in front of that
 * label, in 12-hour or 24-hour form to match the device setting. The epoch inputs to
 * generateTimeAgo and getDayForDaily are in seconds, not milliseconds.
 */
package galsatia.pgs.com.galsatia.utils

import android.annotation.SuppressLint
import android.content.Context
import android.text.format.DateFormat
import android.text.format.DateUtils

import androidx.annotation.Keep

import app.buttons.DateFormats

import com.galsatia.apps.redmountain.R

import java.util.TimeZone

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Interval

@Keep
object TimeMath {

    /**
     * These private ints only select which singular or plural suffix getDateSuffix loads.
     */
    private const val TYPE_DAY = 0
    private const val TYPE_HOUR = 1
    private const val TYPE_MINUTE = 2

    const val TIME_STRING_FORMAT_12H = "hh:mm a"
    const val TIME_STRING_FORMAT_24H = "HH:mm"

    @SuppressLint("SwitchIntDef")
    private fun getDateSuffix(c: Context, count: Long, type: Int): String? {
        // Stays null for any type other than the three constants.
        var suffix: String? = null
        when (type) {
            // Only a count of exactly 1 takes the singular string; 0 and every other count take
            // the plural.
            TYPE_DAY -> if (count == 1L) suffix = c.resources.getString(R.string.date_day) else suffix = c.resources.getString(R.string.date_days)
            TYPE_HOUR -> if (count == 1L) suffix = c.resources.getString(R.string.date_hour) else suffix = c.resources.getString(R.string.date_hours)
            TYPE_MINUTE -> if (count == 1L) suffix = c.resources.getString(R.string.date_minute) else suffix = c.resources.getString(R.string.date_minutes)
        }
        return suffix
    }

    /**
     * Rounds the count of days between startMillis and endMillis.
     */
    fun daysBetween(startMillis: Long, endMillis: Long): Int {
        // Both ends are cut to midnight in the default zone, so the time of day is ignored.
        // Rounding absorbs 23-hour or 25-hour days around DST shifts: for example, 23 h / 24 h =
        // 0.958, which rounds to 1.
        val start = DateTime(startMillis).withTimeAtStartOfDay()
        val end = DateTime(endMillis).withTimeAtStartOfDay()

        return Math.round((end.millis - start.millis).toFloat() / DateUtils.DAY_IN_MILLIS.toFloat())
    }

    /**
     * Converts millisecond-time to Epoch (seconds) Time. Requires EpochTimes in Millis.
     */
    fun convertFromMillis(epochTimeinMillis: Long): Long {
        // Integer division truncates, so 1999 ms gives 1 s.
        return epochTimeinMillis / 1000
    }

    /**
     * Converts Unix Time to milliseconds. Requires time in seconds (EpochTime)
     */
    fun convertToMillis(epochTimeInSeconds: Long): Long {
        return epochTimeInSeconds * 1000
    }

    /**
     * Pads a value below 10 with a leading zero.
     */
    fun formatTimeText(time: Long): String {
        // Only one zero is added, so 5 gives "05" and 123 stays "123".
        if (time < 10) {
            return "0" + time.toString()
        } else {
            return time.toString()
        }
    }

    /**
     * Returns when the given epoch time occurs relative to current time.
     * Example: "52 minutes ago"
     */
    fun generateTimeAgo(context: Context, currentDate: DateTime, epochTime: Long): String {
        // epochTime is in seconds and is scaled to milliseconds here; the DateTime uses the
        // default zone.
        val date = DateTime(epochTime * 1000)

        var secondTime = 0L
        var secondTimeType = TYPE_DAY

        // A date in the future skips this block and leaves secondTime at 0, so it is shown as
        // "just now".
        if (!date.isAfter(currentDate)) {
            val interval = Interval(date, currentDate)

            // Units are checked largest first and are truncated. For example, 1 day 23 h gives 1
            // day, and 59 min gives 59 minutes.
            if (interval.toDuration().standardDays > 0) {
                secondTime = interval.toDuration().standardDays
                secondTimeType = TYPE_DAY
            } else if (interval.toDuration().standardHours > 0) {
                secondTime = interval.toDuration().standardHours
                secondTimeType = TYPE_HOUR
            } else if (interval.toDuration().standardMinutes > 0) {
                secondTime = interval.toDuration().standardMinutes
                secondTimeType = TYPE_MINUTE
            }
        }

        val timeAgo = when {
            secondTime == 0L -> context.getString(R.string.just_now)
            // Exactly one whole day (24 to under 48 hours) uses the "yesterday" string instead of
            // "1 day ago".
            secondTimeType == TYPE_DAY && secondTime == 1L -> context.resources.getString(R.string.date_yesterday)
            else -> "$secondTime ${getDateSuffix(context, secondTime, secondTimeType)} ${context.resources.getString(R.string.ago)}"
        }

        val dateTimeFormat = if (DateFormat.is24HourFormat(context)) {
            DateFormats.getTime24hFormat().print(date)
        } else {
            DateFormats.getTime12hFormat().print(date)
        }

        // The result has the shape "<clock time> - <relative label>".
        return "$dateTimeFormat - $timeAgo"
    }

    /**
     * Gets the formatted date of the given itinerary day.
     *
     * @param day index of day - days starting from 1
     * @param startTime - epoch time of first day of itinerary
     */
    fun getDayForDaily(day: Int, startTime: Long, timeZoneString: String): String {
        // Day 1 gives the start date itself, and day 3 adds two days. TimeZone.getTimeZone falls
        // back to GMT for an unknown ID, so an unrecognized string formats in GMT.
        val dateTime = DateTime(convertToMillis(startTime), DateTimeZone.forTimeZone(TimeZone.getTimeZone(timeZoneString))).plusDays(day - 1)
        return DateFormats.getDayMonthYearFormat().print(dateTime)
    }
}
