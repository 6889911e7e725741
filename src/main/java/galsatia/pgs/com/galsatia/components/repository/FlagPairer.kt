/*
 * Pairs each emitted Boolean after the fixed constructor flag: flag true and input false give
 * (true, false).
 */
package galsatia.pgs.com.galsatia.components.repository

import io.reactivex.functions.Function

class FlagPairer(private val flag : Boolean) : Function<Boolean, Pair<Boolean, Boolean>> {

    override fun apply(flag: Boolean): Pair<Boolean, Boolean> = Pair(this.flag, flag)

}
