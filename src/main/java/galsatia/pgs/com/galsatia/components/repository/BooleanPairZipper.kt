/*
 * Zips two upstream values into a Pair<Boolean, Boolean> by unchecked casts, so non-Boolean inputs
 * fail with ClassCastException.
 */
package galsatia.pgs.com.galsatia.components.repository

import io.reactivex.functions.BiFunction

class BooleanPairZipper<T1, T2, R> : BiFunction<T1, T2, R> {

    override fun apply(flagOne: T1, flagTwo: T2): R = Pair(flagOne as Boolean, flagTwo as Boolean) as R

}
