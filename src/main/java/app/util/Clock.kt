package app.util

class Clock {

    fun now(): Long {
        // Returns whatever DateTimeUtils.currentTimeMillis() produces; wrapping it in an instance lets callers
        // substitute the time source.
        return org.joda.time.DateTimeUtils.currentTimeMillis()
    }
}
