/*
 * Copies the true values of a flag pair into the parent LocationResponseMapper's shared BooleanRef
 * flags, then returns the location it was built with, so the pair goes no further downstream.
 */
package galsatia.pgs.com.galsatia.rx.observables

import io.reactivex.functions.Function
import galsatia.pgs.com.galsatia.model.location.Location

/**
 *  Raises the shared flags set in the pair and returns the location
 */
internal class LocationFlagMapper(private val parent: LocationResponseMapper, private val location: Location) :
        Function<Pair<Boolean, Boolean>, Location> {

    override fun apply(t: Pair<Boolean, Boolean>): Location {
        return mapLocationFlags(t)
    }

    private fun mapLocationFlags(flags: Pair<Boolean, Boolean>): Location {
        // Flags are only ever raised here, so a false leaves a flag that another location set
        // earlier still true.
        if (flags.first) {
            parent.firstFlag.element = true
        }
        if (flags.second) {
            parent.secondFlag.element = true
        }
        return location
    }
}
