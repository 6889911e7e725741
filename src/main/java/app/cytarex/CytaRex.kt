package app.cytarex

/**
 * An RxJava Optional object.
 * Holds a value that may be null.
 */
data class CytaRex<out M>(val value: M) {

    /**
     * Equality compares only the wrapped values, so two wrappers of null are equal; a null value
     * hashes to zero.
     */
    override fun equals(other: Any?): Boolean {
        return if (this !== other) {
            other is CytaRex<*> && value == other.value
        }
        else true
    }

    override fun hashCode(): Int = value.hashCode()

}
