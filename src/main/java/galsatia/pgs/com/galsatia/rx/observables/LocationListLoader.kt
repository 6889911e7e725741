/*
 * Turns the location responses into Location objects and then restarts downloads for the itinerary
 * when the mapping reports changes. The outer loader gathers the responses into a list. The nested
 * LocationResponseMapper sends each item to the package-level LocationResponseMapper, together
 * with two shared flags. ChangeRestartHandler reads those flags only after every location has been
 * collected.
 */
package galsatia.pgs.com.galsatia.rx.observables

import io.reactivex.SingleSource
import io.reactivex.functions.Function
import io.reactivex.Observable
import kotlin.jvm.internal.Ref
import galsatia.pgs.com.galsatia.components.network.model.LocationResponse
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.location.Location
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class LocationListLoader(private val observables : ItineraryObservables,private val locations : List<LocationResponse>,private val storedLocations : List<Location>,private val itinerary : Itinerary) : Function<List<Location>, SingleSource<List<Location>>> {

    override fun apply(it: List<Location>): SingleSource<List<Location>> {
        // The list given to the constructor is mapped here, not the incoming value.
        return Observable.fromIterable(locations)
                .toList()
                .flatMap(LocationResponseMapper(this))
    }

    class LocationResponseMapper(private val loader: LocationListLoader) : Function<List<LocationResponse>, SingleSource<List<Location>>> {
        override fun apply(responseLocations: List<LocationResponse>): SingleSource<List<Location>> {
            // if there are any changes to the assets or coordinates,
            // then the matching download must restart
            val restartAssets = Ref.BooleanRef()
            // The flags are held in Ref.BooleanRef so that one mutable holder is shared between
            // the per-item mapper and the final handler, and both flags start false.
            restartAssets.element = false
            val restartCoordinates = Ref.BooleanRef()
            restartCoordinates.element = false
            // toList waits for all mapped locations, so the flags are read once for the whole list
            // and not after each item.
            return Observable.fromIterable(responseLocations)
                    .flatMap(galsatia.pgs.com.galsatia.rx.observables.LocationResponseMapper(loader.observables,loader.itinerary,loader.storedLocations,restartAssets,restartCoordinates))
                    .toList()
                    .map(ChangeRestartHandler(this,restartAssets,restartCoordinates))
        }

        class ChangeRestartHandler(private val mapper : LocationResponseMapper,
                                   private val restartAssets : Ref.BooleanRef,
                                   private val restartCoordinates : Ref.BooleanRef) : Function<List<Location>,List<Location>> {
            override fun apply(o: List<Location>): List<Location> {
                // Each restart runs at most once per list, however many locations changed. Asset
                // changes are reported under "mapAssets" for this itinerary's id, and coordinate
                // changes start the offline maps download through serviceStarter.
                if(restartAssets.element) {
                    mapper.loader.observables.downloadTaskManager.reportStart(mapper.loader.itinerary.id,"mapAssets")
                    LogUtils.logInfoForClass(mapper.loader.observables.javaClass,"Changes in assets, restarting map assets download.")

                }
                if(restartCoordinates.element) {
                    mapper.loader.observables.serviceStarter.startOfflineMapsForTask(mapper.loader.itinerary.id)
                    LogUtils.logInfoForClass(mapper.loader.observables.javaClass,"Changes in coordinates, restarting offline maps download.")
                }
                // The list passes through unchanged because this step exists only for its side
                // effects.
                return o
            }

        }

    }
}
