package app.notification.di

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

// Offset of the default time zone, e.g. "+0200" becomes "+02:00"
fun currentUtcOffset(): String {
    // Pattern "Z" prints the offset without a colon, e.g. "-0530".
    val s = DateTimeFormat.forPattern("Z").print(DateTime(DateTimeZone.getDefault()))
    // Inserts a colon before the last two digits, so "-0530" becomes "-05:30" and "+0000" becomes
    // "+00:00".
    return s.substring(0, s.length - 2) + ":" + s.substring(s.length - 2, s.length)
}
