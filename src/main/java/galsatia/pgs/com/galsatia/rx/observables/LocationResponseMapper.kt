package galsatia.pgs.com.galsatia.rx.observables

import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import kotlin.jvm.internal.Ref
import galsatia.pgs.com.galsatia.components.network.model.LocationResponse
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.location.Location

/**
 * Updates a matching existing location from the location response, or creates a new one
 * @property itinerary Itinerary used for newly created locations
 * @property locations List of existing locations
 * @property firstFlag Set when a location is created or its update raises the first flag
 * @property secondFlag Set when a location is created or its update raises the second flag
 */
internal class LocationResponseMapper(val observables: ItineraryObservables, val itinerary: Itinerary, val locations: List<Location>,
                                      val firstFlag: Ref.BooleanRef, val secondFlag: Ref.BooleanRef) :
        Function<LocationResponse, ObservableSource<Location>> {

    override fun apply(it: LocationResponse): ObservableSource<Location> {
        return findLocation(it)
    }

    private fun findLocation(location: LocationResponse): ObservableSource<Location> {
        // Matching is by id; if several existing locations share the id, the first one is used.
        val existingLocation = locations.find { it.id == location.id }

        return if (existingLocation != null) {
            // A copy built from the response is updated and emitted, so the existing location
            // object is not the one returned.
            val locationCopy = Location(location)
            observables.updateLocation(locationCopy, existingLocation, location).map(
                    LocationFlagMapper(this, locationCopy))
        } else {
            // A new location always raises both flags, before it is created.
            firstFlag.element = true
            secondFlag.element = true

            observables.createLocation(itinerary, location)
        }
    }
}
