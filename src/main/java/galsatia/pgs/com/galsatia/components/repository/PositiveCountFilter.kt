/*
 * Maps a count to true only when it is above zero. Zero and negatives give false.
 */
package galsatia.pgs.com.galsatia.components.repository

import io.reactivex.functions.Function

object PositiveCountFilter : Function<Int, Boolean> {

    override fun apply(count: Int) = count > 0

}
