package app.cytarex

object RxOptionals {

    /**
     * Wraps any value, including null, so it can pass through streams that reject null items.
     */
    fun <T> wrap(o: T): CytaRex<T> = CytaRex(o)
}
