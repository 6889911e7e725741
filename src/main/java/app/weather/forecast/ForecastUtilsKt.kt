/*
 * Helpers that turn forecast timestamps, given in seconds, into Joda times in a chosen zone, pick
 * entries from a forecast list by local hour, and map an icon code to a day or night drawable.
 */
package app.weather.forecast

import android.content.Context
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import galsatia.pgs.com.galsatia.features.weather.model.forecast.DayForecast

internal fun DayForecast.getTime(dateTimeZone: DateTimeZone): DateTime =
        DateTime(this.timestamp * 1000, dateTimeZone)

internal fun List<DayForecast>.findFirst(dateTimeZone: DateTimeZone): DayForecast? {
    val now = DateTime.now(dateTimeZone)
    return this.firstOrNull { forecast ->
        forecast.getTime(dateTimeZone).let {
            // Skips past entries and any entry before 06:00 local time, so an entry at 03:00 is
            // passed over for the next one at or after 06:00.
            it >= now && it.hourOfDay >= 6
        }
    }
}

/**
 * Takes the first entry at 12:00 or later on any day, without comparing it to the current time.
 */
internal fun List<DayForecast>.findMidday(dateTimeZone: DateTimeZone): DayForecast? {
    return this.firstOrNull { forecast ->
        forecast.getTime(dateTimeZone).hourOfDay > 11
    }
}

fun Context.getIconId(hour: Int, icon: String): Int {
    // Outside 6..17 the night variant of the icon is used, otherwise the day variant
    val newIcon = if (hour !in (6..17))
        icon.replace("d", "n")
    else
        icon.replace("n", "d")
    // getIdentifier returns 0 when no drawable with that underscore-prefixed name exists.
    return resources.getIdentifier("drawable/_$newIcon", null, packageName)
}
