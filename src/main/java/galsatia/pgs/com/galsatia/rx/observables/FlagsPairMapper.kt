package galsatia.pgs.com.galsatia.rx.observables

import io.reactivex.functions.Function
import kotlin.jvm.internal.Ref
import galsatia.pgs.com.galsatia.model.location.Location

/**
 *  Maps a location to the current values of both flags
 */
internal class FlagsPairMapper(private val firstFlag: Ref.BooleanRef, private val secondFlag: Ref.BooleanRef) :
        Function<Location, Pair<Boolean, Boolean>> {
    override fun apply(t: Location): Pair<Boolean, Boolean> {
        // The location itself is ignored; the result reads whatever both shared flags hold at the
        // moment each location passes through.
        return Pair(firstFlag.element, secondFlag.element)
    }
}
