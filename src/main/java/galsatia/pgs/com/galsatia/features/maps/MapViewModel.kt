/*
 * Holds the state of a map screen for an itinerary and exposes it to the view as LiveData. Each
 * repository call runs on the IO scheduler, delivers on the main scheduler, and is kept in its own
 * Disposable slot; the slot is disposed before it is reused and again in onCleared. The expected
 * order is loadBundle first, which stores bundleData and starts the flag stream and URL load, then
 * loadMapPoints, which reads bundleData and the satellite and label flags. After that the
 * selection, satellite and label toggles rework the shared visibleItems list and selectedIds, and
 * buildDetailList filters the detail list by selectedIds.
 */
package galsatia.pgs.com.galsatia.features.maps

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.buttons.model.ButtonCallback
import app.map.data.BundleData
import app.map.data.MapPointsData
import app.map.data.SheetState
import app.map.data.SheetState.ContentState
import app.map.data.SheetState.MapListState
import app.map.data.toItem
import app.util.Event
import app.util.IconItem
import app.util.IconItem.PoiIconItem
import app.util.IconItem.StaticPoiIconItem
import app.util.SchedulerProvider
import app.storage.files.getFileName
import app.util.sortByCountAndAlphabetically
import app.util.toDetailItems
import app.util.toPoiIconItems
import com.mapbox.mapboxsdk.geometry.LatLng
import com.galsatia.apps.redmountain.R
import io.reactivex.disposables.Disposable
import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.features.maps.model.MapDetailItem.LocationItem
import galsatia.pgs.com.galsatia.features.maps.model.MapDetailItem.PoiDetailItem
import galsatia.pgs.com.galsatia.features.maps.model.NestedItinerary

/**
 * Implements ButtonCallback so that a button tap arrives as an itinerary id on itineraryLiveData.
 */
class MapViewModel(
    private val schedulers: SchedulerProvider,
    private val repository: GalsatiaRepository
) : ViewModel(), ButtonCallback {

    /**
     * Each error carries a string resource id and an optional Throwable; openLocationPdf sends a
     * null Throwable when it rejects an asset id without calling the repository.
     */
    private val errorEvents = MutableLiveData<Event<Pair<Int, Throwable?>>>()
    val errorLiveData: LiveData<Event<Pair<Int, Throwable?>>> get() = errorEvents

    /**
     * Carries the labels flag; it is emitted after map points load and after each successful
     * toggleLabels.
     */
    private val booleanEvents = MutableLiveData<Event<Boolean>>()
    val booleanLiveData: LiveData<Event<Boolean>> get() = booleanEvents

    /**
     * Holds the loaded map data paired with satelliteOn at load time. switchItinerary,
     * openLocationInfo, selectLocation, findPoi, buildDetailList and toggleSatellite all read the
     * first element, so before the first load they return null or do nothing.
     */
    private val mapPointsState = MutableLiveData<Pair<MapPointsData, Boolean>>()
    val mapPointsLiveData: LiveData<Pair<MapPointsData, Boolean>> get() = mapPointsState

    private val urlState = MutableLiveData<String>()
    val urlLiveData: LiveData<String> get() = urlState

    /**
     * Holds only the satellite flag, set from each observeMapSettings emission.
     */
    private val flagState = MutableLiveData<Boolean>()
    val flagLiveData: LiveData<Boolean> get() = flagState

    private val locationOpenEvents = MutableLiveData<Event<ContentState>>()
    val locationOpenLiveData: LiveData<Event<ContentState>> get() = locationOpenEvents

    /**
     * Set by updateCameraTarget only when there is no single location id and more than one
     * location.
     */
    private val cameraPath = MutableLiveData<List<LatLng>>()
    val cameraPathLiveData: LiveData<List<LatLng>> get() = cameraPath

    private val navigateEvents = MutableLiveData<Event<NavigateToMainData>>()
    val navigateLiveData: LiveData<Event<NavigateToMainData>> get() = navigateEvents

    private val itineraryEvents = MutableLiveData<Event<Long>>()
    val itineraryLiveData: LiveData<Event<Long>> get() = itineraryEvents

    private val detailItems = MutableLiveData<List<PoiDetailItem>>()
    val detailItemsLiveData: LiveData<List<PoiDetailItem>> get() = detailItems

    private val detailEvents = MutableLiveData<Event<PoiDetailItem>>()
    val detailLiveData: LiveData<Event<PoiDetailItem>> get() = detailEvents

    /**
     * Emitted only by toggleSatellite, pairing rebuilt POI icons with the new satellite flag.
     */
    private val itemsState = MutableLiveData<Event<Pair<List<PoiIconItem>, Boolean>>>()
    val itemsLiveData: LiveData<Event<Pair<List<PoiIconItem>, Boolean>>> get() = itemsState

    private val filterState = MutableLiveData<SheetState.MapListState>()
    val filterLiveData: LiveData<SheetState.MapListState> get() = filterState

    private val locationEvents = MutableLiveData<Event<LocationItem>>()
    val locationLiveData: LiveData<Event<LocationItem>> get() = locationEvents

    private val cameraTarget = MutableLiveData<LatLng>()
    val cameraTargetLiveData: LiveData<LatLng> get() = cameraTarget

    /**
     * Ordered as the labels item, then the satellite item when available, then the POI icons, then
     * clearItem or showAllItem when there are four or more icons (see buildMapItems).
     */
    private val visibleItems = MutableLiveData<List<IconItem>>()
    val visibleItemsLiveData: LiveData<List<IconItem>> get() = visibleItems

    /**
     * These static items live as long as the ViewModel, so their isSelected state carries over
     * each time visibleItems is rebuilt or copied.
     */
    private val showLabelsItem = StaticPoiIconItem(
        -2,
        R.string.maps_show_all_labels_icon_title,
        R.drawable.ic_maps_show_labels,
        false
    )

    private val satelliteItem = StaticPoiIconItem(
        -3, R.string.maps_satellite_icon_title,
        R.drawable.ic_maps_satellite,
        false
    )

    private val showAllItem = StaticPoiIconItem(
        -4, R.string.maps_show_all_icon_title,
        R.drawable.ic_maps_show_all,
        false
    )

    private val clearItem = StaticPoiIconItem(
        -5, R.string.maps_clear_icon_title,
        R.drawable.ic_maps_clear,
        false
    )

    /**
     * Each slot holds at most one running request of its kind; replacing it disposes the previous
     * one, so only the latest request can update state.
     */
    private var flagsSubscription: Disposable? = null
    private var screenSubscription: Disposable? = null
    private var mapPointsSubscription: Disposable? = null
    private var satelliteSubscription: Disposable? = null
    private var labelsSubscription: Disposable? = null
    private var selectionSubscription: Disposable? = null
    private var locationSubscription: Disposable? = null
    private var itinerarySubscription: Disposable? = null

    /**
     * Set from isPlaceholder in updateSatelliteItem; buildMapItems adds satelliteItem only when
     * this is true.
     */
    private var satelliteAvailable: Boolean = false
    private var satelliteOn: Boolean = false
    private var labelsOn: Boolean = false

    /**
     * Read by loadMapPoints, collectPoiIconIds, updateCameraTarget and loadMapsUrl, so it must be
     * set before those run.
     */
    var bundleData = BundleData(null, null)
    /**
     * Null until map points load, and an empty list after clearSelection; postDetailItems applies
     * no filter in either case.
     */
    var selectedIds: List<Int>? = null
        private set

    fun isLabelsOn(): Boolean = labelsOn

    fun isSatelliteAvailable(): Boolean = satelliteAvailable

    fun isSatelliteOn(): Boolean = satelliteOn

    override fun onButtonTapped(id: Long) {
        itineraryEvents.value = Event(id)
    }

    override fun onCleared() {
        super.onCleared()

        screenSubscription?.dispose()
        flagsSubscription?.dispose()
        mapPointsSubscription?.dispose()
        satelliteSubscription?.dispose()
        labelsSubscription?.dispose()
        selectionSubscription?.dispose()
        locationSubscription?.dispose()
        itinerarySubscription?.dispose()
    }

    /**
     * The bundle is stored first because loadMapsUrl checks its poiId.
     */
    fun loadBundle(bundleData: BundleData, isPlaceholder: Boolean) {
        this.bundleData = bundleData

        updateSatelliteItem(isPlaceholder)
        observeFlags(isPlaceholder)
        loadMapsUrl()
    }

    /**
     * When visibleItems is not built yet, only the flag is stored and buildMapItems applies it
     * later. Otherwise the satellite item is inserted at index 1, directly after the labels item
     * that buildMapItems always puts at index 0.
     */
    fun updateSatelliteItem(isPlaceholder: Boolean) {
        satelliteAvailable = isPlaceholder

        val newList = visibleItems.value?.toMutableList()

        if (newList != null) {

            if (isPlaceholder) {

                if (!newList.contains(satelliteItem)) {
                    newList.add(1, satelliteItem)
                }
            } else newList.remove(satelliteItem)

            visibleItems.value = newList
        }
    }

    /**
     * Computes the toggled id list up front but commits it to selectedIds only after the
     * repository succeeds, so an error leaves the local state unchanged. Example: selectedIds [3,
     * 7] with poiId 7 gives [3]; poiId 9 gives [3, 7, 9].
     */
    fun toggleSelection(itineraryId: Long, poiId: Int) {
        val newIds = selectedIds?.toMutableList() ?: mutableListOf()

        if (newIds.contains(poiId)) newIds.remove(poiId)
        else newIds.add(poiId)

        selectionSubscription?.dispose()
        selectionSubscription = repository.setEnabledPois(itineraryId, newIds)
            .subscribeOn(schedulers.ioScheduler)
            .observeOn(schedulers.mainScheduler)
            .subscribe({
                selectedIds = newIds

                val newItems = visibleItems.value?.toMutableList()

                if (newItems != null) {
                    // toMutableList copies only the list, so flipping isSelected here changes the
                    // same item objects that the current visibleItems value holds.
                    val poi = newItems.find { it.id == poiId }

                    if (poi != null) {
                        poi.isSelected = !poi.isSelected
                        filterState.value = MapListState.ChangeVisibility(poi.isSelected, poiId)
                    }

                    // Only POI icons count toward the four-icon threshold; the static items are
                    // excluded.
                    val needCheckSpecialItem = newItems.filterIsInstance<PoiIconItem>()

                    // With four or more icons, a "clear" or "show all" button follows them
                    if (needCheckSpecialItem.size >= 4) {
                        val isSelectNotEmpty = needCheckSpecialItem.any { it.isSelected }

                        // With at least one icon selected, showAllItem is swapped for clearItem.
                        // With none selected, clearItem is replaced by showAllItem.
                        if (isSelectNotEmpty) {

                            if (!newItems.contains(clearItem)) {
                                newItems.remove(showAllItem)
                                newItems.add(clearItem)
                            }
                        } else if (!isSelectNotEmpty) {
                            newItems.remove(clearItem)
                            newItems.add(showAllItem)
                        }
                    }

                    visibleItems.value = newItems
                }

                // Rebuilds the detail list so that it is filtered by the newly committed
                // selectedIds.
                buildDetailList()
            }, {
                errorEvents.value = Event(R.string.error_general_loading to it)
            })
    }

    /**
     * Loads the locations and POIs for the itinerary, narrowed to bundleData.singleLocationId,
     * then refreshes the selection, the detail list, the icon bar and the filter, and finally
     * either opens the bundled POI or moves the camera.
     */
    fun loadMapPoints(itineraryId: Long) {
        mapPointsSubscription?.dispose()
        mapPointsSubscription =
            repository.getLocationDetails(itineraryId, bundleData.singleLocationId)
                .subscribeOn(schedulers.ioScheduler)
                .observeOn(schedulers.mainScheduler)
                .subscribe({ mapPoints ->
                    selectedIds = collectPoiIconIds(mapPoints)
                    // Pairs the data with the current satelliteOn, which observeFlags may have set
                    // by this point.
                    mapPointsState.value = mapPoints to satelliteOn
                    buildDetailList()

                    // Brings the static items in line with the current flags before the icon list
                    // is built from them.
                    satelliteItem.isSelected = satelliteOn
                    showLabelsItem.isSelected = labelsOn
                    booleanEvents.value = Event(labelsOn)

                    // When the data has no poisWithAssets, this is null and visibleItems is
                    // cleared to null.
                    val visibleItems =
                        mapPoints.poisWithAssets?.toPoiIconItems(selectedIds)
                            ?.let { buildMapItems(it) }
                    this.visibleItems.value = visibleItems

                    selectedIds?.let { selectedIdsNotNull ->
                        filterState.value = MapListState.ShowSelected(selectedIdsNotNull)
                    }

                    // When the bundle names a POI that can be found, its detail is opened and the
                    // camera update is skipped. When the POI is not found, onPoiSelected returns
                    // null and the camera update still runs.
                    val poiId = bundleData.poiId

                    if (poiId != null) {
                        if (onPoiSelected(poiId) != null) {
                            return@subscribe
                        }
                    }

                    updateCameraTarget(mapPoints.locations)
                }, {
                    errorEvents.value = Event(R.string.error_general_loading to it)
                })
    }

    /**
     * Returns the saved selection, except when the screen was opened for a POI and that selection
     * is null or empty; then every icon id present is selected. Example: icons [2, 2, 5, null]
     * give [2, 5, -1], because a missing icon id becomes -1 and duplicates are removed.
     */
    private fun collectPoiIconIds(mapPoints: MapPointsData): List<Int>? {
        val poiId = bundleData.poiId

        if (poiId != null) {
            val isPoiIdsEmpty = mapPoints.selectedPoiIconIds.isNullOrEmpty()

            // Opened for a POI with no saved selection: select every icon on the map
            if (isPoiIdsEmpty) {
                val poiIds = mapPoints.poisWithAssets?.map {
                    it.poi.iconId ?: -1
                }

                return poiIds?.distinct()
            }
        }

        return mapPoints.selectedPoiIconIds
    }

    /**
     * Picks the camera behaviour. With a single location id, a matching location that has a nested
     * itinerary emits a location event; otherwise the camera targets its coordinates, and no match
     * does nothing. Without that id, one location sets a target, several set a path, and none does
     * nothing.
     */
    private fun updateCameraTarget(locations: List<LocationItem>) {
        val singleLocationId = bundleData.singleLocationId

        if (singleLocationId != null) {
            val needSelectLocation = locations.find { it.location.id == singleLocationId }

            (needSelectLocation ?: return).let {
                if (it.nestedItinerary != null) locationEvents.value = Event(it)
                else cameraTarget.value = LatLng(it.location.latitude, it.location.longitude)
            }
        } else if (locations.size == 1) {
            cameraTarget.value = LatLng(locations[0].location.latitude, locations[0].location.longitude)
        } else if (locations.isNotEmpty()) {
            cameraPath.value =
                locations.map { itemLocation -> LatLng(itemLocation.location.latitude, itemLocation.location.longitude) }
        }
    }

    /**
     * Selects every POI icon currently shown. If visibleItems is null, no request is made, but any
     * pending selection request has already been disposed.
     */
    fun applyAllItemIds(itineraryId: Long) {
        selectionSubscription?.dispose()
        visibleItems.value?.let { visibleItemsNotNull ->

            val visibleIds = visibleItemsNotNull
                .filterIsInstance<PoiIconItem>()
                .map { it.id }

            selectionSubscription = repository.setEnabledPois(itineraryId, visibleIds)
                .subscribeOn(schedulers.ioScheduler)
                .observeOn(schedulers.mainScheduler)
                .subscribe({
                    selectedIds = visibleIds
                    // The copy's POI items are the shared objects, so marking them selected also
                    // changes the old list's items before the new list is posted.
                    val newItems = visibleItems.value?.toMutableList().apply {
                        this?.remove(showAllItem)
                        this?.add(clearItem)

                        this?.filterIsInstance<PoiIconItem>()?.forEach {
                            it.isSelected = true
                        }
                    }
                    visibleItems.value = newItems
                    filterState.value = MapListState.ShowAll
                    buildDetailList()
                }, {
                    errorEvents.value = Event(R.string.error_general_loading to it)
                })
        }
    }

    /**
     * Saves an empty selection, then marks every icon unselected and swaps clearItem for
     * showAllItem.
     */
    fun clearSelection(itineraryId: Long) {
        selectionSubscription?.dispose()

        selectionSubscription = repository.setEnabledPois(itineraryId, emptyList())
            .subscribeOn(schedulers.ioScheduler)
            .observeOn(schedulers.mainScheduler)
            .subscribe({
                selectedIds = emptyList()
                val newItems = visibleItems.value?.toMutableList().apply {
                    this?.remove(clearItem)
                    this?.add(showAllItem)
                    this?.filterIsInstance<PoiIconItem>()?.forEach { it.isSelected = false }
                }
                visibleItems.value = newItems
                filterState.value = MapListState.HideAll
            }, {
                errorEvents.value = Event(R.string.error_general_loading to it)
            })
    }

    /**
     * Saves the negated flag and flips satelliteOn only after the save succeeds.
     */
    fun toggleSatellite() {
        satelliteSubscription?.dispose()
        satelliteSubscription = repository.setSatelliteOnMaps(!satelliteOn)
            .subscribeOn(schedulers.ioScheduler)
            .observeOn(schedulers.mainScheduler)
            .subscribe({
                satelliteOn = !satelliteOn

                // Changes the current list in place; assigning the same reference back still
                // notifies observers.
                val newItems = visibleItems.value.apply {
                    this?.find { it.id == satelliteItem.id }?.isSelected = satelliteOn
                }

                visibleItems.value = newItems
                // Rebuilds the icons from the loaded POIs and the current selectedIds, and gives
                // an empty list when no map data has loaded.
                val poiIconItems = mapPointsState.value?.first?.poisWithAssets?.let {
                    // The icons are rebuilt from the current selection in selectedIds.
                    it.toPoiIconItems(selectedIds)
                }.orEmpty()

                itemsState.value = Event(poiIconItems to satelliteOn)
            }, {
                errorEvents.value = Event(R.string.error_general_loading to it)
            })
    }

    /**
     * The labels flag is saved through setShowHillshade and flipped locally only after that save
     * succeeds.
     */
    fun toggleLabels() {
        labelsSubscription?.dispose()
        labelsSubscription = repository.setShowHillshade(!labelsOn)
            .subscribeOn(schedulers.ioScheduler)
            .observeOn(schedulers.mainScheduler)
            .subscribe({
                labelsOn = !labelsOn

                val newItems = visibleItems.value.apply {
                    this?.find { it.id == showLabelsItem.id }?.isSelected = labelsOn
                }

                visibleItems.value = newItems
                booleanEvents.value = Event(labelsOn)
            }, {
                errorEvents.value = Event(R.string.error_general_loading to it)
            })
    }

    /**
     * Returns null when no map data has loaded, no location matches itemId, or the location has no
     * nested itinerary; otherwise it returns Unit once the request has started. On success it
     * emits the location's parent itinerary id together with the id that selectItinerary returns.
     */
    fun switchItinerary(itemId: Long): Unit? {
        return mapPointsState.value?.first?.let {
            val item: LocationItem = it.locations?.find { item -> item.id == itemId } ?: return null
            val childItinerary: NestedItinerary = item.nestedItinerary ?: return null
            val childItineraryId = childItinerary.id

            itinerarySubscription?.dispose()
            itinerarySubscription =
                repository.selectItinerary(childItineraryId, item.id, true)
                    .subscribeOn(schedulers.ioScheduler)
                    .observeOn(schedulers.mainScheduler)
                    .subscribe({ newItineraryId ->
                        val parentItineraryId = item.location.itinerary.id
                        navigateEvents.value = Event(NavigateToMainData(parentItineraryId, newItineraryId))
                    }, {
                        errorEvents.value = Event(R.string.error_itinerary_switch to it)
                    })
            Unit
        }
    }

    /**
     * The screen URL is loaded only when no POI was passed in the bundle; a result with a null
     * value leaves urlLiveData unchanged.
     */
    fun loadMapsUrl() {
        if (bundleData.poiId == null) {
            screenSubscription?.dispose()
            screenSubscription = repository.getScreenContent(Screen.MAPS)
                .subscribeOn(schedulers.ioScheduler)
                .observeOn(schedulers.mainScheduler)
                .subscribe({
                    it.value?.let { value -> urlState.value = value }
                }, {
                    errorEvents.value = Event(R.string.error_general_loading to it)
                })
        }
    }

    /**
     * Each emission overwrites both flags. They reach visibleItems only when loadMapPoints runs
     * next, because this handler updates flagState alone.
     */
    fun observeFlags(isPlaceholder: Boolean) {
        flagsSubscription?.dispose()
        flagsSubscription = repository.observeMapSettings(isPlaceholder)
            .subscribeOn(schedulers.ioScheduler)
            .observeOn(schedulers.mainScheduler)
            .subscribe({
                satelliteOn = it.first
                labelsOn = it.second
                flagState.value = satelliteOn
            }, {
                errorEvents.value = Event(R.string.error_general_loading to it)
            })
    }

    /**
     * A webpage URL takes priority over a PDF URL. If a location has neither, nothing opens, but
     * the method still returns Unit, because null is returned only when the data or location is
     * missing.
     */
    fun openLocationInfo(itemId: Long): Unit? {
        return mapPointsState.value?.first?.let {
            val locItem = it.locations?.find { item -> item.id == itemId } ?: return null
            val loc = locItem.location ?: return null

            if (!loc.webpageUrl.isNullOrEmpty()) {
                repository.sendAnalyticsEvent(
                    R.string.ga_event_category_maps,
                    R.string.ga_event_action_maps_location_url_opened,
                    { itinerary -> "${itinerary?.refNumber}, ${loc.webpageUrl} in ${loc.name}" }
                )
                locationOpenEvents.value = Event(ContentState.WebView(loc.webpageUrl, loc.name))

            } else if (!loc.pdfUrl.isNullOrEmpty()) {
                openLocationPdf(loc.asset.id, loc.name, loc.pdfUrl)
            }
            Unit
        }
    }

    /**
     * An asset id of zero or less is rejected without a request. For example, 0 emits
     * error_document_open with a null Throwable.
     */
    fun openLocationPdf(assetId: Number, locationName: String, locationPdf: String) {
        if (assetId.toInt() > 0) {
            locationSubscription?.dispose()
            locationSubscription = repository.getAsset(assetId)
                .subscribeOn(schedulers.ioScheduler)
                .observeOn(schedulers.mainScheduler)
                .subscribe({ asset ->
                    repository.sendAnalyticsEvent(
                        R.string.ga_event_category_maps,
                        R.string.ga_event_action_maps_location_pdf_opened,
                        { itinerary -> "${getFileName(locationPdf)} in $locationName in ${itinerary?.refNumber}" }
                    )
                    locationOpenEvents.value =
                        Event(ContentState.MainPdf(locationName, asset.fileName, asset.localPath))
                }, {
                    errorEvents.value = Event(R.string.error_document_open to it)
                })
        } else {
            errorEvents.value = Event(R.string.error_document_open to null)
        }
    }

    fun selectLocation(itemId: Long): Unit? {
        return mapPointsState.value?.first?.let {
            val item = it.locations?.find { item -> item.id == itemId } ?: return null
            locationEvents.value = Event(item)
            Unit
        }
    }

    /**
     * The analytics action follows the first non-empty field in this order: webpageUrl, fileUrl,
     * longDescription. A fileUrl whose asset type is "POI_IMAGE" is logged as a details view, not
     * as a PDF. The detail event is emitted whenever the POI is found, even if none of these
     * fields is set.
     */
    fun onPoiSelected(poiId: Int): Unit? {
        val poiItem = findPoi(poiId) ?: return null
        val poi = poiItem.poi

        if (!poi.webpageUrl.isNullOrEmpty()) {
            repository.sendAnalyticsEvent(
                R.string.ga_event_category_maps,
                R.string.ga_event_action_maps_poi_url_opened,
                { itinerary -> "${itinerary?.refNumber}, ${poi.webpageUrl} in ${poi.infoLabel}" }
            )
        } else if (!poi.fileUrl.isNullOrEmpty()) {
            if (poiItem.asset?.type == "POI_IMAGE") {
                repository.sendAnalyticsEvent(
                    R.string.ga_event_category_maps,
                    R.string.ga_event_action_maps_poi_details_opened,
                    { itinerary -> "${poi.longDescription} in ${poi.infoLabel} in ${itinerary?.refNumber}" }
                )
            } else {
                repository.sendAnalyticsEvent(
                    R.string.ga_event_category_maps,
                    R.string.ga_event_action_maps_poi_pdf_opened,
                    { itinerary -> "${getFileName(poi.fileUrl)} in ${poi.infoLabel} in ${itinerary?.refNumber}" }
                )
            }
        } else if (!poi.longDescription.isNullOrEmpty()) {
            repository.sendAnalyticsEvent(
                R.string.ga_event_category_maps,
                R.string.ga_event_action_maps_poi_details_opened,
                { itinerary -> "${itinerary?.refNumber}, ${poi.longDescription} in ${poi.infoLabel}" }
            )
        }

        detailEvents.value = Event(poi.toItem(poiItem.asset, null))
        return Unit
    }

    /**
     * Example: five POI icons with one selected and satellite available give [labels, satellite,
     * five icons, clear]. With three icons, no clear or show-all item is added.
     */
    private fun buildMapItems(markersList: List<PoiIconItem>): List<IconItem> {
        val stickyItems = mutableListOf<StaticPoiIconItem>(showLabelsItem)
        stickyItems.apply { if (satelliteAvailable) add(satelliteItem) }

        val specialItem =
            if (markersList.size >= 4) {
                val isNotEmpty = markersList.any { poi -> poi.isSelected }
                if (isNotEmpty) clearItem else showAllItem
            } else null

        val allItems = markersList.toMutableList<IconItem>()
        allItems.apply { if (specialItem != null) allItems.add(specialItem) }

        return stickyItems + allItems
    }

    /**
     * Returns silently when there is no map data or no POIs. When the data has a locationToSortBy,
     * POIs are sorted by distance; otherwise sortByCountAndAlphabetically is used.
     */
    private fun buildDetailList() {
        val mapPolygon = mapPointsState.value?.first ?: return
        val pois = mapPolygon.poisWithAssets ?: return
        val allPois = pois.toDetailItems(mapPolygon.locationToSortBy)

        val sortedPois =
            if (mapPolygon.locationToSortBy == null) allPois.sortByCountAndAlphabetically()
            else allPois.sortedWith(compareBy { poi -> poi.distance })

        postDetailItems(sortedPois)
    }

    /**
     * Keeps only the items whose iconId is in selectedIds, unless that list is null or empty.
     * Example: selectedIds [3] with items of iconId 3 and 4 keeps only the item with iconId 3.
     */
    fun postDetailItems(items: List<PoiDetailItem>) {
        val poiIds =
            if (!selectedIds.isNullOrEmpty()) items.filter { selectedIds?.contains(it.iconId) == true }
            else items

        detailItems.value = poiIds
    }

    /**
     * The payload of a navigation event: the itinerary the location belongs to, and the id
     * returned for the chosen nested itinerary.
     */
    data class NavigateToMainData(val parentItineraryId: Long, val nestedItineraryId: Long)

    /**
     * Matches on poi.id, not on the icon id, and returns null before map data has loaded.
     */
    fun findPoi(poiId: Int) =
        mapPointsState.value?.first?.poisWithAssets?.find { it.poi.id == poiId }
}
