/*
 * Maps an Int to true only when it exceeds zero, so zero yields false.
 */
package galsatia.pgs.com.galsatia.components.repository

import io.reactivex.functions.Function

object PositiveIntPredicate : Function<Int, Boolean> {
    override fun apply(it: Int) = it > 0
}
