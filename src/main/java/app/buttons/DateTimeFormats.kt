/*
 * Builds Joda-Time formatters from patterns and prints epoch milliseconds in a zone given by its
 * ID.
 */
package app.buttons

import java.util.TimeZone
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

fun formatterOf(pattern: String) = forPattern(pattern)

fun DateTimeFormatter.format(
  timestamp: Long,
  zoneId: String
): String {
  // TimeZone.getTimeZone falls back to GMT for an unrecognised ID.
  val dateTime = DateTime(
      timestamp,
      DateTimeZone.forTimeZone(TimeZone.getTimeZone(zoneId))
  )
  return print(dateTime)
}

fun forPattern(pattern: String): DateTimeFormatter = DateTimeFormat.forPattern(pattern)
