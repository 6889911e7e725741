package app.util

class Clock {

    fun now(): Long {
        // Returns whatever q.b.a.c.b() produces; wrapping it in an instance lets callers
        // substitute the time source.
        return q.b.a.c.b()
    }
}
