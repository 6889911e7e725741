package galsatia.pgs.com.galsatia.rx.observables

import io.reactivex.functions.Predicate
import galsatia.pgs.com.galsatia.components.network.model.LocationResponse
import galsatia.pgs.com.galsatia.model.location.Location

/**
 * Returns false, if provided location is already in provided location list
 * @property responses List of locations to compare to
 */
internal class LocationMatchPredicate(private val responses: List<LocationResponse>) : Predicate<Location> {
    override fun test(location: Location): Boolean {
        // An empty response list lets every location through; otherwise only locations whose id
        // matches no response are kept.
        return if (responses.isNotEmpty()) {
            responses.none { it.id == location.id }
        } else true
    }
}
