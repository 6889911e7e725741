/*
 * Wraps a possibly null value so it can travel through RxJava streams, which reject null items;
 * copy, toString and component1 still come from the data class.
 */
package app.optional

/**
 * An RxJava Optional object.
 * Holds a value that may be null.
 */
data class Optional<out M>(val value: M) {

    /**
     * Equality compares only the wrapped values, so two wrappers of null are equal; a null value
     * hashes to zero.
     */
    override fun equals(other: Any?): Boolean {
        return if (this !== other) {
            other is Optional<*> && value == other.value
        }
        else true
    }

    override fun hashCode(): Int = value.hashCode()

}
