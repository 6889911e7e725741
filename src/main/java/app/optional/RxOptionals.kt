/*
 * Wraps a value of any type, null included, in Optional.
 */
package app.optional

object RxOptionals {

    fun <T> wrap(o: T): Optional<T> = Optional(o)
}
