/*
 * Supplies Joda-Time formatters for fixed date and time patterns, each built anew on every call
 * through formatterOf.
 */
package app.buttons

import org.joda.time.format.DateTimeFormatter

object DateFormats {
    fun getWeekdayDayMonthFormat(): DateTimeFormatter = formatterOf("EEE dd MMMM")

    fun getDashedDateFormat(): DateTimeFormatter = formatterOf("dd-MM-yyyy")

    fun getDayMonthYearFormat(): DateTimeFormatter = formatterOf("dd MMMM yyyy")

    fun getFileTimestampFormat(): DateTimeFormatter = formatterOf("yyyyMMdd_HHmmss")

    fun getWeekdayFullDateFormat(): DateTimeFormatter = formatterOf("EEE dd MMMM yyyy")

    fun getTime12hFormat() = formatterOf("h:mm")

    fun getTime24hFormat() = formatterOf("HH:mm")

    /**
     * Prints only the AM/PM marker, to pair with the 12-hour h:mm pattern.
     */
    fun getAmPmFormat() = formatterOf("a")

    fun getIsoDateFormat() = formatterOf("yyyy-MM-dd")
}
