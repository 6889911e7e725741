/*
 * Keeps the point-of-interest list state for one itinerary and turns repository results into
 * LiveData for the screen. loadPois fills poisData and picks the selected location. Later changes
 * to location, icon filter or distance unit are first written through the repository and, only on
 * success, copied into the fields and republished through refreshMapState. That method either
 * raises a close event, sorts by distance from the selected location, or sorts by count and name;
 * publishPois then applies the icon filter. Each kind of request keeps its own Disposable, which
 * is disposed before a new request of that kind and in onCleared.
 */
package app.map.poi

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.optional.Optional
import app.util.Event
import app.util.IconItem
import app.util.SchedulerProvider
import app.util.sortByCountAndThenAlphabetically
import app.util.toPoiIconItems
import app.util.toPoiListItems
import com.mapbox.mapboxsdk.geometry.LatLng
import com.galsatia.apps.redmountain.R
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.model.location.Location
import galsatia.pgs.com.galsatia.utils.DistanceUnit

class PoisViewModel(
    private val schedulers: SchedulerProvider,
    private val repository: GalsatiaRepository
) : ViewModel() {

    /**
     * One subscription per kind of request, so only the latest request of each kind delivers a
     * result.
     */
    private var titleDisposable: Disposable? = null
    private var poisDisposable: Disposable? = null
    private var locationDisposable: Disposable? = null
    private var mapPointDisposable: Disposable? = null
    private var selectedIconsDisposable: Disposable? = null
    private var toggleDisposable: Disposable? = null
    private var unitDisposable: Disposable? = null

    private val title = MutableLiveData<String>()
    private val pois = MutableLiveData<List<PoiListItem>>()
    private val iconItems = MutableLiveData<List<IconItem.PoiIconItem>>()
    private val closeEvent = MutableLiveData<Event<Unit>>()
    private val settingsEvent = MutableLiveData<Event<SettingsData>>()
    private val scrollEvent = MutableLiveData<Event<Int>>()
    private val errorEvent = MutableLiveData<Event<Pair<Int, Throwable>>>()

    /**
     * Either an entry from poisData.locations or a new entry with id LOCATION_ALL_ID whose
     * coordinates come from onLocationChanged. It is null before loadPois succeeds, or after
     * selectLocation is given an id that is not in the list.
     */
    private var selectedLocation: Location? = null
    /**
     * Icon ids that filter the published list; null or empty means nothing is filtered out.
     */
    private var selectedPoiIconIds: List<Int>? = null
    /**
     * Empty placeholder until loadPois succeeds, so anything published before then is an empty
     * list.
     */
    private var poisData = PoisData(
            emptyList(),
            emptyList(),
            null,
            null,
            null,
            DistanceUnit.KILOMETERS
    )
    /**
     * Kept separate from poisData.distanceUnit because changeDistanceUnit updates only this field.
     */
    private var distanceUnit = DistanceUnit.KILOMETERS

    /**
     * Orders PoiListItem values by distance through compareValues, so a null distance, where one
     * occurs, sorts before any number.
     */
    private class DistanceComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            val poiListItem1 = o1 as PoiListItem
            val poiListItem2 = o2 as PoiListItem
            return compareValues(poiListItem1.distance, poiListItem2.distance)
        }
    }

    fun getSelectedLocation(): Location? = selectedLocation

    fun getSelectedPoiIconIds(): List<Int>? = selectedPoiIconIds

    fun getErrorEvent(): LiveData<Event<Pair<Int, Throwable>>> = errorEvent
    fun getCloseEvent(): LiveData<Event<Unit>> = closeEvent
    fun getTitle(): LiveData<String> = title
    fun getScrollEvent(): LiveData<Event<Int>> = scrollEvent
    fun getSettingsEvent(): LiveData<Event<SettingsData>> = settingsEvent
    fun getIconItems(): LiveData<List<IconItem.PoiIconItem>> = iconItems
    fun getPois(): LiveData<List<PoiListItem>> = pois

    fun getPoisData(): PoisData = poisData

    fun getDistanceUnit(): DistanceUnit = distanceUnit

    /**
     * Loads the itinerary, restores the stored location and icon selection, persists the map
     * point, then publishes the list and icon items. Any failure only raises a general loading
     * error event.
     */
    fun loadPois(itineraryId: Long) {
        poisDisposable?.dispose()
        poisDisposable = repository
            .getItineraryDetails(itineraryId)
            .subscribeOn(schedulers.ioScheduler)
            .observeOn(schedulers.mainScheduler)
            .subscribe(
                { response ->
                    poisData = response
                    selectedPoiIconIds = response.selectedPoiIconIds
                    distanceUnit = response.distanceUnit
                    // With selectedLocationId 0, a new all-locations entry is created instead of
                    // looking one up in the list.
                    selectedLocation = if (response.selectedLocationId == LOCATION_ALL_ID) {
                        // Publishes the count-and-name ordering straight away; the refreshMapState
                        // call below then closes or re-sorts, depending on whether the new entry
                        // has a position.
                        publishAllPois()
                        Location().apply { id = LOCATION_ALL_ID }
                    } else {
                        // The stored choice wins over the daily one: selectedLocationId null and
                        // dailyLocationId 3 picks the location with id 3. If neither id matches,
                        // the first location in the list is used.
                        response.locations.firstOrNull { it.id == (response.selectedLocationId ?: response.dailyLocationId) }
                            ?: response.locations.first()
                    }
                    // Writes the chosen location's coordinates to the repository, or an empty
                    // Optional when either coordinate is missing.
                    saveMapPoint(itineraryId)
                    refreshMapState()
                    iconItems.value = response.poisWithAssets.toPoiIconItems(selectedPoiIconIds)
                },
                { error ->
                    errorEvent.value = Event(R.string.error_general_loading to error)
                }
            )
    }

    fun loadTitle(screen: Screen) {
        titleDisposable?.dispose()
        titleDisposable = repository
            .getScreenContent(screen)
            .subscribeOn(schedulers.ioScheduler)
            .observeOn(schedulers.mainScheduler)
            .subscribe({
                // Only a present value updates the title; an empty result leaves the previous
                // title in place.
                it.value?.let {
                    title.value = it
                }
            }, {
                errorEvent.value = Event(R.string.error_general_loading to it)
            })
    }

    fun applyDefaultPoiFilter() {
        // Only in all-locations mode is the list reset to count-and-name order; for a fixed
        // location the distance ordering is left as it is.
        if (selectedLocation?.id == LOCATION_ALL_ID) {
            publishAllPois()
        }
    }

    fun loadSelectedPoiIcons(itineraryId: Long) {
        selectedIconsDisposable?.dispose()
        selectedIconsDisposable = repository
            .getPoiSelection(itineraryId)
            .subscribeOn(schedulers.ioScheduler)
            .observeOn(schedulers.mainScheduler)
            .subscribe(
                {
                    // Lists are compared by content, so a repeated emission of the same selection
                    // rebuilds nothing.
                    if (selectedPoiIconIds != it.value) {
                        selectedPoiIconIds = it.value
                        iconItems.value = poisData.poisWithAssets.toPoiIconItems(selectedPoiIconIds)
                        refreshMapState()
                    }
                },
                {
                    errorEvent.value = Event(R.string.error_general_loading to it)
                }
            )
    }

    /**
     * The position argument is treated as an icon id and toggled in or out of the selection. For
     * example, with [2, 5], toggling 5 gives [2] and toggling 7 gives [2, 5, 7].
     */
    fun togglePoiIcon(itineraryId: Long, position: Int) {
        val newSelectedPoiIconIds = selectedPoiIconIds?.toMutableList() ?: arrayListOf()
        if (newSelectedPoiIconIds.contains(position)) {
            newSelectedPoiIconIds.remove(position)
        } else {
            newSelectedPoiIconIds.add(position)
        }

        toggleDisposable?.dispose()
        toggleDisposable = repository
            .setEnabledPois(itineraryId, newSelectedPoiIconIds)
            .subscribeOn(schedulers.ioScheduler)
            .observeOn(schedulers.mainScheduler)
            .subscribe(
                {
                    // Local state changes only after the repository has stored the new selection,
                    // so a failed save leaves the filter as it was.
                    selectedPoiIconIds = newSelectedPoiIconIds
                    // Assigning a new list instance makes LiveData emit. The item whose id equals
                    // position has its isSelected flag flipped in place.
                    iconItems.value = iconItems.value?.toList()?.apply {
                        first { it.id == position }.isSelected = !first { it.id == position }.isSelected
                    }
                    refreshMapState()
                },
                {
                    errorEvent.value = Event(R.string.error_general_loading to it)
                }
            )
    }

    fun onLocationChanged(itineraryId: Long, currentLocation: LatLng) {
        // Only the all-locations entry follows the device. It takes the new coordinates, persists
        // them and is re-sorted by distance from them; fixed locations ignore position updates.
        if (selectedLocation?.id == LOCATION_ALL_ID) {
            selectedLocation?.latitude = currentLocation.latitude
            selectedLocation?.longitude = currentLocation.longitude

            saveMapPoint(itineraryId)

            publishPoisByDistance(currentLocation)
        }
    }

    fun changeDistanceUnit(itineraryId: Long, distanceUnit: DistanceUnit) {
        unitDisposable?.dispose()
        unitDisposable = repository
            .setDistanceUnit(itineraryId, distanceUnit)
            .subscribeOn(schedulers.ioScheduler)
            .observeOn(schedulers.mainScheduler)
            .subscribe(
                {
                    // The unit is kept only after the save succeeds; refreshMapState then
                    // recomputes the distances in the new unit.
                    this.distanceUnit = distanceUnit
                    refreshMapState()
                },
                {
                    errorEvent.value = Event(R.string.error_general_loading to it)
                }
            )
    }

    fun selectLocation(itineraryId: Long, locationId: Int) {
        locationDisposable?.dispose()

        // Null when the id is not in the list, for example LOCATION_ALL_ID; in that case an empty
        // Optional is written as the center.
        val location = poisData.locations.firstOrNull { it.id == locationId }
        val center = location?.let { LatLng(it.latitude, it.longitude) }
        // The center is stored first, and the radius is stored only after that completes. State is
        // updated only when both succeed.
        locationDisposable = repository
            .setLocation(itineraryId, Optional(center))
            .andThen(repository.setRadius(itineraryId, locationId))
            .subscribeOn(schedulers.ioScheduler)
            .observeOn(schedulers.mainScheduler)
            .subscribe(
                {
                    // Choosing all locations always creates a new entry, which drops any
                    // coordinates that onLocationChanged wrote to the previous one.
                    selectedLocation = if (locationId == LOCATION_ALL_ID) {
                        Location().apply { id = LOCATION_ALL_ID }
                    } else {
                        location
                    }
                    refreshMapState()
                },
                {
                    errorEvent.value = Event(R.string.error_general_loading to it)
                }
            )
    }

    fun publishSettings() {
        // Snapshot for the settings screen, built from the current fields at the time of the call.
        settingsEvent.value = Event(SettingsData(poisData.locations, selectedLocation?.id, distanceUnit))
    }

    fun postScrollTo(position: Int) {
        scrollEvent.value = Event(position)
    }

    fun postDismiss() {
        // Dismissal is forwarded only in all-locations mode; with a fixed location the request is
        // ignored.
        if (selectedLocation?.id == LOCATION_ALL_ID) {
            closeEvent.value = Event(Unit)
        }
    }

    private fun saveMapPoint(itineraryId: Long) {
        mapPointDisposable?.dispose()
        val point = selectedLocation
        // A center needs both coordinates; if either one is null, an empty Optional is stored.
        val center = if (point != null && point.latitude != null && point.longitude != null) {
            LatLng(point.latitude, point.longitude)
        } else {
            null
        }
        // Fire-and-forget save: success does nothing, and failure only raises the error event.
        mapPointDisposable = repository
            .setLocation(itineraryId, Optional(center))
            .subscribeOn(schedulers.ioScheduler)
            .observeOn(schedulers.mainScheduler)
            .subscribe(
                EmptyAction,
                {
                    errorEvent.value = Event(R.string.error_general_loading to it)
                }
            )
    }

    private fun refreshMapState() {
        val location = selectedLocation
        // The all-locations entry has no position until the current location is known
        if (location?.id == LOCATION_ALL_ID && location?.latitude == null && location?.longitude == null) {
            // Closing is requested instead of publishing, because there is no point to measure
            // distances from.
            closeEvent.value = Event(Unit)
        } else if (location != null) {
            // Any selected location with a position, including the all-locations entry after a
            // position update, orders the list by distance from that point.
            publishPoisByDistance(LatLng(location.latitude, location.longitude))
        } else {
            // With no selected location, the list is published without distances, in
            // count-and-name order.
            publishAllPois()
        }
    }

    private fun publishAllPois() {
        // Passing no user location leaves the distances unset, so the list is ordered by count and
        // then by name.
        publishPois(poisData.poisWithAssets.toPoiListItems(userLocation = null, distanceUnit = distanceUnit).sortByCountAndThenAlphabetically())
    }

    private fun publishPoisByDistance(latLng: LatLng) {
        // Distances are computed from latLng in the current unit, and the list is then ordered
        // nearest first.
        publishPois(poisData.poisWithAssets.toPoiListItems(userLocation = latLng, distanceUnit = distanceUnit).sortedWith(DistanceComparator()))
    }

    private fun publishPois(poiListItems: List<PoiListItem>) {
        // With a selection of [4], items with iconId 4 and 9 leave only the item with 4. A null or
        // empty selection publishes every item.
        pois.value = selectedPoiIconIds?.takeIf { it.isNotEmpty() }?.let { list ->
            poiListItems.filter { iconId -> list.contains(iconId.iconId) }
        } ?: poiListItems
    }

    /**
     * Disposes every outstanding subscription so that no callback writes to LiveData after the
     * ViewModel is gone.
     */
    override fun onCleared() {
        super.onCleared()
        titleDisposable?.dispose()
        poisDisposable?.dispose()
        locationDisposable?.dispose()
        mapPointDisposable?.dispose()
        selectedIconsDisposable?.dispose()
        toggleDisposable?.dispose()
        unitDisposable?.dispose()
    }
    /**
     * Completion handler for saveMapPoint, which needs no follow-up on success.
     */
    private object EmptyAction : Action {
        override fun run() {}
    }

    companion object {
        // Id of the location entry that follows the current position instead of a fixed place
        private const val LOCATION_ALL_ID = 0
    }

}
