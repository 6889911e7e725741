/*
 * Shows an itinerary's locations and points of interest on a Mapbox map, with info windows, a
 * bottom icon menu and a detail sheet, and passes taps on to navigation or content screens. The
 * view model drives it through LiveData: the style flag loads the map style, the loaded style asks
 * for the map points, and the points become GeoJSON feature collections whose features carry
 * selected and visible flags. Symbol layers filter on those flags, so changes edit the features
 * held here and then resend the whole collection with setGeoJson. Info windows are inflated views
 * rendered to bitmaps and registered as style images named by marker id. The views themselves are
 * kept so taps on their buttons can be hit-tested in screen space. The activity forwards its own
 * lifecycle callbacks to the MapView.
 */
package galsatia.pgs.com.galsatia.features.maps.view

import android.Manifest
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.github.pengrad.mapscaleview.MapScaleView
import com.mapbox.android.core.permissions.PermissionsManager
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions
import com.mapbox.mapboxsdk.location.LocationComponentOptions
import com.mapbox.mapboxsdk.location.modes.RenderMode
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.net.ConnectivityListener
import com.mapbox.mapboxsdk.net.ConnectivityReceiver
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import com.galsatia.apps.redmountain.R
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import app.browser.openUrl
import app.network.connectivity.NetworkMonitor
import app.map.adapter.PoiIconAdapter
import app.map.data.BundleData
import app.map.data.PoiWithAsset
import app.map.data.SheetState.ContentState
import app.map.data.SheetState.MapListState
import app.util.EventObserver
import app.util.IconItem
import app.util.ViewModelFactory
import app.util.toPoiIconItems
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import galsatia.pgs.com.galsatia.components.bottommenu.BottomMenu
import galsatia.pgs.com.galsatia.features.documents.activity.MainPdfActivity
import galsatia.pgs.com.galsatia.features.home.view.MainActivity
import galsatia.pgs.com.galsatia.features.itineraryfeatures.FeaturesActivity
import galsatia.pgs.com.galsatia.features.maps.MapViewModel
import galsatia.pgs.com.galsatia.features.maps.model.MapDetailItem
import galsatia.pgs.com.galsatia.features.maps.view.mapdetail.MapDetailView
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.AdjustedTextView
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

/**
 * State is split between the map objects held in fields and the view model, and the fields fill in
 * as callbacks arrive, so most methods read them as nullable and do nothing while the map, style
 * or features are not ready yet.
 */
class MapActivity : BaseActivity() {

    /**
     * Used by the viewModels delegate below, so it must be set before viewModel is first read,
     * which happens in onCreate through registerObservers.
     */
    @Inject
    lateinit var viewModelInjectionFactory: ViewModelFactory<MapViewModel>

    /**
     * Instance state kept from onCreate so that fitCamera, which runs later when points arrive,
     * can restore the camera saved by onSaveInstanceState instead of fitting the items.
     */
    private var savedBundle: Bundle? = null
    /**
     * Set inside the getMapAsync callback of loadMapStyle and null until then; callers that run
     * earlier skip their work.
     */
    private var mapboxMap: MapboxMap? = null

    /**
     * Built by buildLocationFeatures; locationSource is the source made from this collection in
     * addLocationLayers, and edits to these features only reach the map when the collection is set
     * on that source again.
     */
    internal var locationFeatures: FeatureCollection? = null
    internal var locationSource: GeoJsonSource? = null

    /**
     * Loaded in buildLocationFeatures and registered as the style image location_marker_icon in
     * addLocationLayers; if the drawable fails to load, no image is added under that name.
     */
    private var markerIcon: Drawable? = null

    /**
     * POI features from buildPoiFeatures and their source from addPoiLayers, under the same
     * edit-then-setGeoJson rule as the location pair.
     */
    internal var poiFeatures: FeatureCollection? = null
    internal var poiSource: GeoJsonSource? = null

    /**
     * Created in onCreate after the observers are registered; observers that use it can only fire
     * once the activity is started, and by then it has been assigned.
     */
    private lateinit var bottomMenuAdapter: PoiIconAdapter

    /**
     * Whether the zoom-driven labels are on; the camera move listener changes feature selection
     * only when the zoom crosses 14.0 relative to this flag, not on every move.
     */
    private var labelsShown = false
    /**
     * Map point whose navigation waits on the location permission request;
     * onRequestPermissionsResult reads it and then clears it.
     */
    private var pendingNavigationTarget: LatLng? = null

    /**
     * Each field is reassigned on every launch in its loop, so it keeps the job from the most
     * recent launch; onDestroy cancels whatever job each field holds.
     */
    private var locationLabelsJob: Job? = null
    private var poiLabelsJob: Job? = null
    private var poiIconsJob: Job? = null

    private val viewModel by viewModels<MapViewModel> { viewModelInjectionFactory }

    /**
     * Info window views keyed by marker id, filled while the label images are created; the map
     * bitmaps are drawn from these views, and handleInfoWindowTap measures their buttons to decide
     * what a tap hit.
     */
    internal val locationInfoViews: HashMap<Int, View> = HashMap()
    internal val poiInfoViews: HashMap<Int, View> = HashMap()

    /**
     * Added in onStart and removed in onStop; passes each connectivity change to the view model's
     * satellite item.
     */
    private val connectivityListener: ConnectivityListener = ConnectivityListener { connected ->
        viewModel.updateSatelliteItem(connected)
    }
    /**
     * Handlers are tried in order with short-circuit ||, so a tap on a location or POI info window
     * wins over the marker icons and never also toggles the marker beneath it; returning true
     * consumes the click.
     */
    private val onMapClickListener: MapboxMap.OnMapClickListener =
            MapboxMap.OnMapClickListener { latLng ->
                handleMarkerTap(latLng, locationInfoViews, "location_marker_label_layer", "location_marker_id") ||
                        handleMarkerTap(latLng, poiInfoViews, "poi_marker_label_layer", "poi_marker_id") ||
                        handleMarkerClicks(latLng, "poi_marker_icon_layer", poiFeatures, "poi_marker_id", poiSource) ||
                        handleMarkerClicks(
                            latLng,
                            "location_marker_icon_layer",
                            locationFeatures,
                            "location_marker_id",
                            locationSource
                        )
            }

    /**
     * Turns on the user location puck in compass mode. It returns early without permission, before
     * the map exists or before its style has loaded, which is why it is called again from the
     * permission result and after the points arrive.
     */
    @SuppressLint("MissingPermission")
    private fun enableUserLocation() {
        if (!PermissionsManager.areLocationPermissionsGranted(this)) return
        // The top camera padding depends on the screen orientation.
        val padding = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) doubleArrayOf(
            0.0,
            750.0,
            0.0,
            0.0
        ) else doubleArrayOf(0.0, 250.0, 0.0, 0.0)
        val map = mapboxMap ?: return
        val style = map.style ?: return
        // Create the activation options for the location component.
        val builder = LocationComponentActivationOptions.builder(
            this,
            style
        )
        val options = LocationComponentOptions.builder(this)
        options.compassAnimationEnabled(true)
        // The location layers are placed relative to the location marker label layer.
        options.layerBelow("location_marker_label_layer")
        builder.locationComponentOptions(options.build())
        val activationOptions = builder.build()
        map.apply {
            cameraPosition = CameraPosition.Builder()
                .padding(padding).build()

            locationComponent.apply {
                // Activation has to come before the component is enabled and its render mode set;
                // the activation options carry the loaded style.
                activateLocationComponent(activationOptions)
                isLocationComponentEnabled = true
                renderMode = RenderMode.COMPASS
            }
        }
    }


    /**
     * Selects the POI picked in the detail list so its info window shows. All earlier POI
     * selections are cleared first so only this one stays selected. A POI that is not visible is
     * left unselected, since the label layer needs both flags.
     */
    private fun selectMapDetailItem(poi: MapDetailItem.PoiDetailItem) {

        clearSelectedFeatures()
        // Both sides are converted to Int before comparing, so the numeric property and the item
        // id can match even though they are of different number types.
        poiFeatures?.features()
            ?.firstOrNull { feat ->
                feat.getNumberProperty("poi_marker_id").toInt() == poi.id.toInt()
            }
            ?.apply {
                if (getBooleanProperty("property_visible")) addBooleanProperty(
                    "property_selected",
                    true
                )
            }
        // Sends the cleared and new selection in one update; clearSelectedFeatures itself does not
        // touch the source.
        poiSource?.setGeoJson(poiFeatures)
    }

    /**
     * Makes the POIs whose icon id is in [availableIconIds] visible.
     */
    private fun showPoiIcons(availableIconIds: List<Int>) {
        // An empty list leaves every flag as it was but still resends the collection. Visibility
        // is only added here, never removed, so POIs shown earlier stay shown.
        if (availableIconIds.isNotEmpty()) {
            poiFeatures?.features()
                ?.filter { availableIconIds.contains(it.getNumberProperty("poi_marker_icon_id")) }
                ?.forEach { feature ->
                    feature.addBooleanProperty("property_visible", true)
                }
        }
        poiSource?.setGeoJson(poiFeatures)
    }

    private fun showToast(@StringRes message: Int) {
        Toast.makeText(this, getString(message), Toast.LENGTH_SHORT).show()
    }

    /**
     * With no last location it builds a turn-by-turn navigation URI for the destination; with one
     * it builds a directions URL from there. Both are tried in the maps app package first. If no
     * such activity exists, the directions URL opens in whichever app handles it, without an
     * origin when the location is unknown.
     */
    private fun openNavigation(context: Context, destination: LatLng, currentLocation: LatLng?) {
        val destinationUri = if (currentLocation == null)
            buildNavigationUri(destination)
        else
            buildDirectionsUrl(currentLocation, destination)
        val mapIntent = Intent(Intent.ACTION_VIEW, Uri.parse(destinationUri)).apply {
            setPackage("com.google.android.apps.maps")
        }
        try {
            context.startActivity(mapIntent)
        } catch (e: ActivityNotFoundException) {
            // Open the navigation in a web browser.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(buildDirectionsUrl(currentLocation, destination))))
        }
    }

    /**
     * Returns the point's coordinates, or null for any other geometry; a GeoJSON Point stores
     * longitude then latitude, while LatLng takes latitude first.
     */
    private fun Feature.getFeatureLatLng(): LatLng? {
        return if(geometry() is Point) (geometry() as Point).let{ LatLng(it.latitude(),it.longitude()) }
        else null
    }

    /**
     * Animates to latLng at zoom 15. With adjustMapPadding, bottom padding is set so the target is
     * centred in the part of the map above it: for example, 600 from the detail sheet keeps the
     * point clear of a 600 px sheet. Without it, no padding is set on the position.
     */
    private fun moveCameraTo(latLng: LatLng,adjustMapPadding:Int? = null) {
        val position = CameraPosition.Builder().apply {
            val bottom = adjustMapPadding ?: 0
            if(adjustMapPadding != null) padding(0.0,0.0,0.0,bottom.toDouble())
            zoom(15.0)
            target(latLng)
        }.build()
        mapboxMap?.animateCamera(CameraUpdateFactory.newCameraPosition(position))
    }

    private fun fitCamera(items: List<LatLng>) {
        // A saved camera wins over fitting. The value -1.0 marks a missing entry, so if any of
        // zoom, latitude or longitude reads as -1.0 the items are fitted instead.
        if(savedBundle!=null){
            val lastZoom = savedBundle?.getDouble("LAST_ZOOM_INSTANCE_KEY",-1.0)?:-1.0
            val lastLat = savedBundle?.getDouble("LAST_LAT_INSTANCE_KEY",-1.0)?:-1.0
            val lastLon = savedBundle?.getDouble("LAST_LON_INSTANCE_KEY",-1.0)?:-1.0
            if(lastZoom != -1.0 && lastLat != -1.0 && lastLon != -1.0){
                val position = LatLng(lastLat,lastLon)
                mapboxMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(position, lastZoom))
                return
            }
        }

        // Zero items leave the camera as it is, and a single item is centred at zoom 15 by
        // moveCameraTo.
        if (items.size < 2) {
            items.firstOrNull()?.let { moveCameraTo(it) }
            return
        }
        val boundsBuilder = LatLngBounds.Builder()
        items.forEach { latLng ->
            boundsBuilder.include(LatLng(latLng.latitude, latLng.longitude))
        }
        // LatLngBounds.Builder needs two or more included points to build.
        val bounds = boundsBuilder.build()
        // Distance from the edge of the map: 64dp in pixels.
        val padding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            64f,
            resources.displayMetrics
        ).toInt()
        // Move camera to view all available locations.
        mapboxMap?.apply {
            // Left, top and right get the 64dp padding and the bottom gets twice that. At density
            // 2 this is 128 px on three sides and 256 px at the bottom.
            animateCamera(
                CameraUpdateFactory.newLatLngBounds(
                    bounds,
                    padding,
                    padding,
                    padding,
                    padding * 2
                )
            )
        }
    }

    /**
     * Sets every location's selected flag, which alone decides whether the label layer draws its
     * info window, then resends the collection.
     */
    private fun setAllLocationsSelected(isSelected: Boolean) {
        locationFeatures?.features()?.forEach { feature ->
            feature.addBooleanProperty("property_selected", isSelected)
        }
        locationSource?.setGeoJson(locationFeatures)
    }

    /**
     * Only POIs that are visible change, so hidden POIs keep their flag; the POI label layer needs
     * both flags in any case.
     */
    private fun setVisiblePoisSelected(isSelected: Boolean) {
        poiFeatures?.features()?.forEach { feature ->
            val isVisible = feature.getBooleanProperty("property_visible")
            if (isVisible) {
                feature.addBooleanProperty("property_selected", isSelected)
            }
        }
        poiSource?.setGeoJson(poiFeatures)
    }

    /**
     * With no icon id this applies to every POI; otherwise only POIs whose icon id matches change.
     * Hiding also clears the selection, so a POI shown again later does not come back with its
     * info window already open.
     */
    private fun setFeaturesVisible(isVisible: Boolean, filterByIconId: Int? = null) {
        poiFeatures?.apply {
            if (filterByIconId == null) {
                features()?.forEach { feature ->
                    if (!isVisible) feature.addBooleanProperty("property_selected", false)
                    feature.addBooleanProperty("property_visible", isVisible)
                }
            } else {
                features()?.filter { it.getNumberProperty("poi_marker_icon_id") == filterByIconId }
                    ?.forEach { feature ->
                        if (!isVisible) feature.addBooleanProperty("property_selected", false)
                        feature.addBooleanProperty("property_visible", isVisible)
                    }
            }
        }
        poiSource?.setGeoJson(poiFeatures)
    }

    /**
     * Gives the screen rect of a button inside an info window drawn above a marker. It moves the
     * button's rect from the window view to the marker point, then left by half the window width,
     * and up by half the window height, half the button height, the anchor height and an eighth of
     * the window height. For example, a 300×200 window, a 40 px button at (250,20,290,60), a 20 px
     * anchor and a marker at (500,800) give (600,655,640,695).
     */
    private fun ImageView.getInfoWindowHitRect(parentView: View, markerScreenPoint: PointF): Rect {
        return Rect().apply {
            // The hit rect and the measured sizes are valid because renderViewToBitmap measured
            // and laid out the parent view when its label image was made.
            getHitRect(this)
            offset(markerScreenPoint.x.toInt(), markerScreenPoint.y.toInt())
            // The info window is centered horizontally on the marker.
            val x = -parentView.measuredWidth / 2
            // The info window sits above the marker.
            val y = -parentView.measuredHeight / 2 - (measuredHeight / 2)
            val anchor = parentView.findViewById<ImageView>(R.id.anchor)
            // The anchor below the info window is accounted for as well.
            offset(x, y - anchor.measuredHeight - parentView.measuredHeight / 8)
        }
    }

    /**
     * The title width is capped at infoWindowMaxWidth, so long titles stay within that width.
     */
    private fun createInfoWindow(infoWindowMaxWidth: Int, feature: Feature): View {
        val view = View.inflate(this, R.layout.view_map_info_window, null)
        view.findViewById<AdjustedTextView>(R.id.info_window_title).apply {
            setMaxWidth(infoWindowMaxWidth)
            text = feature.getStringProperty("property_title")
        }
        // The info button is shown only when the feature has something to open.
        val hasDetails = !feature.getStringProperty("property_file_url").isNullOrEmpty() ||
                !feature.getStringProperty("property_web_url").isNullOrEmpty() ||
                !feature.getStringProperty("property_description").isNullOrEmpty() ||
                feature.getStringProperty("property_feature_type") == "feature_type_nested_itinerary"
        view.findViewById<ImageView>(R.id.info_button).visibility = if (hasDetails) View.VISIBLE else View.GONE
        return view
    }

    /**
     * Makes and stores one info window per location, then renders it and registers it as
     * location_marker_label_layer_<id>, the name the label layer's icon expression builds from
     * each feature's id. The rendering runs in a Dispatchers.Main coroutine, so the images are
     * added after this method returns.
     */
    private fun createLocationMarkerLabels(style: Style, infoWindowMaxWidth: Int) {
        locationFeatures?.features()?.forEach { feature ->
            val view = createInfoWindow(infoWindowMaxWidth, feature)
            locationInfoViews[feature.getNumberProperty("location_marker_id").toInt()] = view
            locationLabelsJob = CoroutineScope(Dispatchers.Main).launch {
                style.addImage(
                    "location_marker_label_layer_${feature.getNumberProperty("location_marker_id")}",
                    BitmapDrawable(resources, view.renderViewToBitmap())
                )
            }
        }
    }

    /**
     * Turns each location into a point feature with id, marker number, type, title and link
     * properties. Selection starts on when the zoom is 14.0 or more, the same threshold as the
     * camera move listener. Before the map exists the zoom counts as 0.0, so labels start off. A
     * location at position 0 is shown as number 1.
     */
    private fun buildLocationFeatures(locations: List<MapDetailItem.LocationItem>) {
        val currentZoom = mapboxMap?.cameraPosition?.zoom ?: 0.0
        val isShowingLabels = currentZoom >= 14.0
        val features = ArrayList<Feature>(locations.size)

        locations.forEach { locationItem ->
            val feature = Feature.fromGeometry(
                Point.fromLngLat(
                    locationItem.location.longitude,
                    locationItem.location.latitude
                )
            )
            feature.addNumberProperty("location_marker_id", locationItem.id)
            feature.addBooleanProperty("property_selected", isShowingLabels)
            // Locations with a nested itinerary get their own type, which keeps the info button
            // visible in createInfoWindow and picks the action in handleInfoWindowTap.
            feature.addStringProperty(
                "property_feature_type",
                if (locationItem.nestedItinerary == null) "feature_type_location" else "feature_type_nested_itinerary"
            )
            feature.addNumberProperty("location_marker_number", locationItem.location.position + 1L)
            feature.addStringProperty("property_title", locationItem.name)
            // Missing links are stored as empty strings, which createInfoWindow counts as no link.
            feature.addStringProperty("property_file_url", locationItem.location.pdfUrl ?: "")
            feature.addStringProperty("property_web_url", locationItem.location.webpageUrl ?: "")
            features.add(feature)
        }
        locationFeatures = FeatureCollection.fromFeatures(features)

        ContextCompat.getDrawable(this@MapActivity, R.drawable.map_marker)?.apply {
            markerIcon = this
        }
    }

    /**
     * Adds the marker image of each POI icon to the style.
     */
    private fun createPoiMarkerIcons(
        poiIconItems: List<IconItem.PoiIconItem>,
        style: Style
    ) {
        // Decodes each icon file on a main-thread coroutine and registers it as
        // poi_marker_icon_layer_<icon id>. If a file fails to decode, no image is added for it,
        // and POIs using that icon have no image to draw.
        poiIconItems.forEach { poiIconItem ->
            poiIconsJob = CoroutineScope(Dispatchers.Main).launch {
                BitmapFactory.decodeFile(poiIconItem.localPath)?.let { icon ->
                    style.addImage("poi_marker_icon_layer_${poiIconItem.id}", icon)
                }
            }
        }
    }

    /**
     * Follows the location label pattern, keyed by POI id and named poi_marker_label_layer_<id>.
     */
    private fun createPoiMarkerLabels(style: Style, infoWindowMaxWidth: Int) {
        poiFeatures?.features()?.forEach { feature ->
            val view = createInfoWindow(infoWindowMaxWidth, feature)
            poiInfoViews[feature.getNumberProperty("poi_marker_id").toInt()] = view
            poiLabelsJob = CoroutineScope(Dispatchers.Main).launch {
                style.addImage(
                    "poi_marker_label_layer_${feature.getNumberProperty("poi_marker_id")}",
                    BitmapDrawable(resources, view.renderViewToBitmap())
                )
            }
        }
    }

    /**
     * Every POI feature starts hidden, and the filter states from the view model make POIs visible
     * later. A POI without an icon id gets -1, and selection starts from the same 14.0 zoom test
     * as the locations.
     */
    private fun buildPoiFeatures(poiList: List<PoiWithAsset>) {
        val currentZoom = mapboxMap?.cameraPosition?.zoom ?: 0.0
        val isZoomingIn = currentZoom >= 14.0
        val features = ArrayList<Feature>(poiList.size)

        poiList.forEach { poiWithAsset ->
            val feature =
                Feature.fromGeometry(
                    Point.fromLngLat(
                        poiWithAsset.poi.longitude,
                        poiWithAsset.poi.latitude
                    )
                )
            feature.addStringProperty("property_feature_type", "feature_type_poi")
            feature.addNumberProperty("poi_marker_id", poiWithAsset.poi.id)
            feature.addNumberProperty("poi_marker_icon_id", poiWithAsset.poi.iconId ?: -1)
            feature.addBooleanProperty("property_selected", isZoomingIn)
            feature.addBooleanProperty("property_visible", false)
            feature.addStringProperty("property_title", poiWithAsset.poi.infoLabel ?: "")
            feature.addStringProperty("property_file_url", poiWithAsset.poi.fileUrl ?: "")
            feature.addStringProperty("property_web_url", poiWithAsset.poi.webpageUrl ?: "")
            feature.addStringProperty("property_description", poiWithAsset.poi.longDescription ?: "")
            features.add(feature)
        }
        poiFeatures = FeatureCollection.fromFeatures(features)
    }

    /**
     * Renders the view into a bitmap of its measured size.
     */
    internal fun View.renderViewToBitmap(): Bitmap {
        // Measuring with UNSPECIFIED lets the view take the size it asks for, and layout must run
        // before draw so the children have positions. The measured sizes set here are also what
        // getInfoWindowHitRect reads later.
        val unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        measure(unspecified, unspecified)
        val measuredWidth = measuredWidth
        val measuredHeight = measuredHeight
        layout(0, 0, measuredWidth, measuredHeight)
        return Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888).apply {
            // Clears the bitmap to fully transparent, so only the parts the window draws show on
            // the map.
            eraseColor(0)
            draw(Canvas(this))
        }
    }

    /**
     * Treats a missing extra, read as -1, and any other negative value as absent; a stored 0 stays
     * 0.
     */
    private fun Intent.getIntOrNull(key:String):Int? =
            getIntExtra(key,-1).let {intValue->
                if(intValue > -1) intValue else null
            }

    /**
     * For 45.5, 9.2 this gives google.navigation:q=45.5,9.2.
     */
    private fun buildNavigationUri(latLng:LatLng):String {
        val (lat,lng) = latLng.latitude to latLng.longitude
        return "google.navigation:q=$lat,$lng"
    }

    /**
     * For destination 45.5, 9.2 and origin 45.4, 9.1, the URL ends in
     * destination=45.5,9.2&origin=45.4,9.1; with no origin, only the destination is sent.
     */
    private fun buildDirectionsUrl(origin:LatLng?,destination:LatLng):String{
        val (lat,lng) = destination.latitude to destination.longitude
        val url = "https://www.google.com/maps/dir/?api=1&destination=$lat,$lng"
        if(origin!=null){
            val start = origin.latitude to origin.longitude
            return "$url&origin=${start.first},${start.second}"
        }
        return url
    }

    /**
     * Starts navigation to a point after two checks. Without a network it shows an error toast.
     * Without location permission it stores the point and asks for coarse and fine location, and
     * the navigation resumes from onRequestPermissionsResult. When both pass, the last known
     * location, if any, becomes the route origin.
     */
    internal fun handleMapClick(point: LatLng) {
        if(!NetworkMonitor.isConnected()){
            showToast(R.string.error_network)
            return
        }
        if(!PermissionsManager.areLocationPermissionsGranted(this)){
            pendingNavigationTarget = point
            ActivityCompat.requestPermissions(this,
                arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION),
                locationReceiverPermissionCode)
            return
        }
        openNavigation(this, point, mapboxMap!!.locationComponent.lastKnownLocation?.let{
            LatLng(it.latitude,it.longitude)
        })
    }

    /**
     * Tells whether a tap landed on a drawn info window in the given label layer. It projects the
     * tap to screen space and queries that layer. On a hit it also projects the feature's point,
     * so handleInfoWindowTap can place the buttons. Any hit on the window returns true, even
     * outside both buttons, which keeps the marker layers from also handling the tap.
     */
    internal fun handleMarkerTap(latLng: LatLng,infoViewMap:HashMap<Int,View>,layer:String,featureIdKey:String):Boolean{
        return mapboxMap?.let{map ->
            val screenPoint = map.projection.toScreenLocation(latLng)
            val mapFeatures = map.queryRenderedFeatures(screenPoint, layer)

            if(mapFeatures.isEmpty()) false
            else{
                val tappedFeature = mapFeatures.first()
                // A feature without point geometry ends the lambda with false, as if nothing was
                // hit.
                val geometry = tappedFeature.getFeatureLatLng() ?: return@let false
                val infoWindow = map.projection.toScreenLocation(geometry)
                handleInfoWindowTap(tappedFeature, screenPoint, infoWindow,infoViewMap,featureIdKey)
                true
            }
        } == true
    }

    /**
     * Toggles the tapped marker's selection in the held collection. The rendered feature supplies
     * the id and its current selected flag, and the stored feature with the same id gets the
     * opposite value. The collection is then resent, so the info window appears or disappears.
     * Returns true only when a stored feature matched.
     */
    internal fun handleMarkerClicks(latLng: LatLng, layerName:String, features:FeatureCollection?,featureIdKey:String,source:GeoJsonSource?):Boolean{
        return mapboxMap?.let { map ->
            val screenPoint = map.projection.toScreenLocation(latLng)
            val mapFeatures = map.queryRenderedFeatures(screenPoint, layerName)
            if(mapFeatures.isEmpty()) false
            else{
                val tappedFeature = mapFeatures.first()
                val handled = features?.features()?.firstOrNull { feature ->
                    tappedFeature.getNumberProperty(featureIdKey)
                        .toInt() == feature.getNumberProperty(featureIdKey).toInt()
                }?.run {
                    addBooleanProperty(
                        "property_selected",
                        !tappedFeature.getBooleanProperty("property_selected")
                    )
                    // A click on every POI and location is being logged.
                    firebaseManager.sendAnalyticsEvent(
                        R.string.ga_event_category_maps,
                        if (getStringProperty("property_feature_type") == "feature_type_location") R.string.ga_event_action_maps_location_clicked else R.string.ga_event_action_maps_poi_clicked,
                        { getStringProperty("property_title") }
                    )
                    true
                } == true
                // Runs whether or not a stored feature matched.
                source?.setGeoJson(features)
                handled
            }
        } == true
    }

    /**
     * Uses the view stored for the feature's id to find which button of its info window was hit.
     * The info button calls the view model by feature type: a location opens its content, a nested
     * itinerary selects the location, and a POI opens its detail. The navigation button goes
     * through handleMapClick with the feature's point. A tap anywhere else on the window does
     * nothing.
     */
    private fun handleInfoWindowTap(
        tappedFeature: Feature,
        screenPoint: PointF,
        infoWindow: PointF,
        infoViewMap: HashMap<Int, View>,
        featureIdKey:String
    ) {
        infoViewMap[tappedFeature.getNumberProperty(featureIdKey).toInt()]?.apply {
            // The info button opens the details of the POI or location.
            val infoButton = findViewById<ImageView>(R.id.info_button)
            val buttonHitRect = infoButton.getInfoWindowHitRect(this, infoWindow)

            // The navigation button starts the navigation to the feature.
            val navigationButton = findViewById<ImageView>(R.id.navigation_button)
            val navigationHitRect = navigationButton.getInfoWindowHitRect(this, infoWindow)
            if (buttonHitRect.contains(screenPoint.x.toInt(), screenPoint.y.toInt())) {
                when (tappedFeature.getStringProperty("property_feature_type")) {
                    "feature_type_location" -> viewModel.openLocationInfo(
                        tappedFeature.getNumberProperty(
                            "location_marker_id"
                        ).toLong()
                    )
                    "feature_type_nested_itinerary" -> viewModel.selectLocation(
                        tappedFeature.getNumberProperty(
                            "location_marker_id"
                        ).toLong()
                    )
                    "feature_type_poi" -> viewModel.onPoiSelected(
                        tappedFeature.getNumberProperty(
                            "poi_marker_id"
                        ).toInt()
                    )
                }
            } else if (navigationHitRect.contains(screenPoint.x.toInt(), screenPoint.y.toInt())) {
                tappedFeature.getFeatureLatLng()?.also{ latLng->
                    handleMapClick(latLng)
                }
            }
        }
    }

    /**
     * Only changes flags in the collection; the caller must resend it to the source before the map
     * changes.
     */
    private fun clearSelectedFeatures() {
        poiFeatures?.features()?.filter { feature ->
            feature.getBooleanProperty("property_selected") == true
        }?.forEach { selectedFeature ->
            selectedFeature.addBooleanProperty("property_selected", false)
        }
    }

    /**
     * getMapAsync hands over the map, and the style URL is picked from the satellite flag. Once
     * the style loads, the gestures and map chrome are set, the zoom range is applied, camera
     * listeners are added and the view model is asked for the map points. Those points come back
     * through mapPointsLiveData, which adds the layers to this style.
     */
    private fun loadMapStyle(isSatellite: Boolean) {
        findViewById<MapView>(R.id.map_view).getMapAsync { mapboxMap ->
            this.mapboxMap = mapboxMap
            val styleUrl = if (isSatellite)
                "mapbox://styles/mapbox/satellite-v9"
            else
                "mapbox://styles/mapbox/outdoors-v11"
            mapboxMap.setStyle(styleUrl) {
                mapboxMap.uiSettings.apply {
                    isCompassEnabled = false
                    isRotateGesturesEnabled = false
                    isTiltGesturesEnabled = false
                    isAttributionEnabled = false
                    isLogoEnabled = false
                }

                mapboxMap.setMaxZoomPreference(19.5)
                mapboxMap.setMinZoomPreference(0.0)

                val mapScaleView = findViewById<MapScaleView>(R.id.map_scale)
                updateMapControls(mapScaleView, mapboxMap)

                // Fades the scale view out.
                mapboxMap.addOnCameraIdleListener(MapboxMap.OnCameraIdleListener {
                    // Each time the camera settles, the scale fades out over 2000 ms; the move
                    // listener below brings it back at once.
                    findViewById<MapScaleView>(R.id.map_scale).animate().alpha(0F)
                        .setDuration(2000L).start()
                })

                // Shows and updates the scale view and toggles the labels by the zoom level.
                mapboxMap.addOnCameraMoveListener(MapboxMap.OnCameraMoveListener {
                    val scaleView = findViewById<MapScaleView>(R.id.map_scale)
                    if (scaleView.alpha < 1)
                        findViewById<MapScaleView>(R.id.map_scale).animate().setDuration(0).alpha(1F).start()
                    updateMapControls(findViewById(R.id.map_scale), mapboxMap)

                    // Labels are toggled only while the map detail view is hidden.
                    if (findViewById<MapDetailView>(R.id.detail_view).visibility == View.GONE) {
                        // Labels change once per crossing of 14.0. Moving from 13.8 to 14.1
                        // selects every visible POI, while moving from 14.1 to 14.3 changes
                        // nothing. Location labels follow only on the non-satellite style.
                        if (mapboxMap.cameraPosition.zoom >= 14.0) {
                            if (!labelsShown) {
                                labelsShown = true
                                setVisiblePoisSelected(true)
                                if (!viewModel.isSatelliteOn())
                                    setAllLocationsSelected(true)
                            }
                        } else if (labelsShown) {
                            labelsShown = false
                            setVisiblePoisSelected(false)
                            if (!viewModel.isSatelliteOn())
                                setAllLocationsSelected(false)
                        }
                    }
                })
                // Asked for only after the style has loaded, so the layers added when the points
                // arrive have a style to go into.
                viewModel.loadMapPoints(itineraryId)
            }
        }
    }

    /**
     * Returns null when the camera has no target, and the scale then stays as it was.
     */
    private fun updateMapControls(mapScaleView: MapScaleView, mapboxMap: MapboxMap): Unit? {
        // Updates the scale for the current zoom and latitude.
        return mapboxMap.cameraPosition.target?.let {
            mapScaleView.update(
                mapboxMap.cameraPosition.zoom.toFloat(),
                it.latitude
            )
        }
    }

    /**
     * Matches the toolbar, title and detail bar to the style's brightness, then adds the map
     * layers.
     */
    private fun applyMapStyleAndUi(isSatellite:Boolean, poiIcons:List<IconItem.PoiIconItem>) {
        // Set the toolbar controls and texts color based on the map style they are shown on.
        window.decorView.apply {
            // The light status bar flag asks for dark status bar icons on the lighter outdoors
            // style; satellite keeps the light icons.
            systemUiVisibility = if (isSatellite) View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN else View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        findViewById<ImageView>(R.id.map_back_button).setImageResource(
            if (isSatellite) R.drawable.ic_arrow_back_white
            else R.drawable.ic_arrow_back_black
        )
        val mapControlsTextColor =
            ContextCompat.getColor(this, if (isSatellite) android.R.color.white else android.R.color.black)
        findViewById<TextView>(R.id.map_title).setTextColor(mapControlsTextColor)
        findViewById<MapDetailView>(R.id.detail_view).setTopBarColor(mapControlsTextColor)

        // Apply 70% of the device width to the info windows.
        val infoWindowMaxWidth = (resources.displayMetrics.widthPixels * 0.7).toInt()
        // On a 1080 px wide screen the cap is 756 px. Location layers must come first because
        // addPoiLayers inserts its icon layer below the location label layer by id.
        addLocationLayers(infoWindowMaxWidth)
        addPoiLayers(poiIcons, infoWindowMaxWidth)
    }

    /**
     * These run in onCreate before the content view is set. LiveData delivers only once the
     * activity is started, so the views the callbacks look up exist by then.
     */
    private fun registerObservers() {
        viewModel.urlLiveData.observe(this, Observer{ title ->
            findViewById<TextView>(R.id.map_title).text = title
        })

        viewModel.flagLiveData.observe(this, Observer{ isSatellite ->
            loadMapStyle(isSatellite)
        })

        // A new style drops the sources, layers and images added to the old one, so they are
        // rebuilt from the current feature collections in the style-loaded callback.
        viewModel.itemsLiveData.observe(this, EventObserver { (poiIcons,isSatellite) ->
            mapboxMap?.setStyle(
                if (isSatellite) "mapbox://styles/mapbox/satellite-v9"
                else "mapbox://styles/mapbox/outdoors-v11"
            ) {
                applyMapStyleAndUi(isSatellite,poiIcons)
            }
        })

        viewModel.booleanLiveData.observe(this, EventObserver { isSelected ->
            setAllLocationsSelected(isSelected)
        })

        // Locations with nested itineraries go to the detail view, and the features are rebuilt.
        // The layers are added only inside the POI branch, so when the POI list is null, location
        // features are built but no layers are added here. The click listener is attached
        // afterwards.
        viewModel.mapPointsLiveData.observe(this, Observer{ (mapItems, isSatellite) ->
            val locationItemsWithNestedItinerary = mapItems.locations.filter {it.nestedItinerary != null}
            findViewById<MapDetailView>(R.id.detail_view).showNestingItems(this, locationItemsWithNestedItinerary)

            buildLocationFeatures(mapItems.locations)
            mapItems.poisWithAssets?.also { poisWithAssets->
                buildPoiFeatures(poisWithAssets)
                applyMapStyleAndUi(
                    isSatellite,
                    poisWithAssets.toPoiIconItems(mapItems.selectedPoiIconIds))
            }
            enableUserLocation()
            // Called on every items update; the listener is the same object each time, so it is
            // removed first to be registered only once.
            mapboxMap?.removeOnMapClickListener(onMapClickListener)
            mapboxMap?.addOnMapClickListener(onMapClickListener)
        })

        // Refreshes the bottom menu's icons, then lets it decide on the scroll arrow from the map
        // view's current width.
        viewModel.visibleItemsLiveData.observe(this, Observer { iconItems ->
            bottomMenuAdapter.updatePoiIcons(iconItems)
            findViewById<BottomMenu>(R.id.bottom_menu)
                .showArrowIfScrollable(findViewById<FrameLayout>(R.id.map_view).width)
        })

        // ChangeVisibility carries one icon id, so only POIs with that icon change; states not
        // listed leave the features untouched.
        viewModel.filterLiveData.observe(this, Observer{ state ->
            when (state) {
                is MapListState.ShowSelected -> showPoiIcons(state.poiIconIds)
                is MapListState.ChangeVisibility -> setFeaturesVisible(state.isVisible, state.poiIconId)
                MapListState.ShowAll -> setFeaturesVisible(true)
                MapListState.HideAll -> setFeaturesVisible(false)
                else -> Unit
            }
        })

        viewModel.detailItemsLiveData.observe(this, Observer{ mapDetailItems->
            findViewById<MapDetailView>(R.id.detail_view).showPoiItems(this, mapDetailItems)

        })

        // For a POI picked in the detail list: shows its name, opens the sheet for it and selects
        // its feature on the map.
        viewModel.detailLiveData.observe(this, EventObserver{ mapDetailItem->
            findViewById<MapDetailView>(R.id.detail_view).findViewById<TextView>(R.id.map_detail_name).text =
                mapDetailItem.name
            setMapDetailHeight(mapDetailItem)
            selectMapDetailItem(mapDetailItem)
        })

        viewModel.locationLiveData.observe(this, EventObserver{ mapDetailItem->
            setMapDetailHeight(mapDetailItem)
        })

        viewModel.locationOpenLiveData.observe(this, EventObserver{
            when(it){
                is ContentState.WebView -> openUrl(it.webUrl,it.title)
                is ContentState.MainPdf -> MainPdfActivity.startFromActivity(this,it.title,it.fileName,it.localPath)
            }
        })

        viewModel.cameraTargetLiveData.observe(this, Observer{ latLng->
            moveCameraTo(latLng)
        })

        viewModel.cameraPathLiveData.observe(this, Observer{ latLngs->
            fitCamera(latLngs)
        })

        viewModel.itineraryLiveData.observe(this, EventObserver{ nestedItineraryId ->
            FeaturesActivity.start(this, nestedItineraryId, itineraryId)
        })

        viewModel.navigateLiveData.observe(this, EventObserver{
            MainActivity.startWithParentItinerary(this,it.nestedItineraryId,it.parentItineraryId)
        })

        // Shows the message and logs the throwable that came with it, or an exception built from
        // the same message when there is none.
        viewModel.errorLiveData.observe(this, EventObserver{ (errorStringRes,throwable)->
            Toast.makeText(this,getString(errorStringRes),Toast.LENGTH_SHORT).show()
            LogUtils.logException(throwable ?: Exception(getString(errorStringRes)))
        })
    }

    /**
     * Opens the sheet only if selectItem returns a non-negative value for the item. Once the sheet
     * reports its visibility, the map controls change and the camera moves to the item with bottom
     * padding equal to the sheet's height.
     */
    private fun setMapDetailHeight(mapDetailItem: MapDetailItem) {
        if (findViewById<MapDetailView>(R.id.detail_view).selectItem(mapDetailItem) > -1) {
            findViewById<MapDetailView>(R.id.detail_view).setDetailVisible(true) { isVisible ->
                val detailView = findViewById<MapDetailView>(R.id.detail_view)
                setMapControlsVisible(isVisible, mapDetailItem.latLng, detailView.height)
            }
        }
    }

    /**
     * The bottom menu and the title are hidden while the sheet is visible and come back when it
     * hides; the camera moves only when a point is passed.
     */
    internal fun setMapControlsVisible(isVisible:Boolean,latLng: LatLng? = null,adjustMapPadding:Int? = null) {
        findViewById<BottomMenu>(R.id.bottom_menu).visibility =
            if (isVisible) View.GONE else View.VISIBLE
        latLng?.also {
            moveCameraTo(it,adjustMapPadding)
        }
        findViewById<TextView>(R.id.map_title).visibility =
            if (isVisible) View.GONE else View.VISIBLE
    }

    /**
     * Registers the marker image, queues the label images, adds the source and then the two
     * layers. The label layer picks each feature's image by its id and draws only features whose
     * selected flag is true; the -45 icon offset lifts the window above the marker.
     */
    private fun addLocationLayers(maxInfoWidth:Int): Unit? {
        return mapboxMap?.style?.let { style ->
            markerIcon?.let {
                style.addImage("location_marker_icon", it)
            }
            createLocationMarkerLabels(style, maxInfoWidth)
            // The source is kept in locationSource so later selection changes can be pushed to it.
            style.addSource(GeoJsonSource("location_marker_source", locationFeatures).also { locationSource = it })

            // The symbol layer shows the numbered location markers; the label layer above it shows their info windows.
            val locationSymbolLayer =
                SymbolLayer("location_marker_icon_layer", "location_marker_source")
            // The marker number from each feature is drawn as text over the marker icon.
            locationSymbolLayer.withProperties(
                PropertyFactory.iconImage("location_marker_icon"),
                PropertyFactory.iconAllowOverlap(true),
                PropertyFactory.textField("{location_marker_number}"),
                PropertyFactory.textFont(arrayOf("DIN Offc Pro Regular", "Arial Unicode MS Regular")),
                PropertyFactory.textColor(ContextCompat.getColor(this, R.color.galsatia_orange)),
                PropertyFactory.textSize(12F),
                PropertyFactory.textAllowOverlap(true)
            )
            style.addLayer(locationSymbolLayer)

            val infoWindowSymbolLayer =
                SymbolLayer("location_marker_label_layer", "location_marker_source")
            infoWindowSymbolLayer.withProperties(
                PropertyFactory.iconImage("location_marker_label_layer_{location_marker_id}"),
                PropertyFactory.iconOffset(arrayOf(0.0f, -45.0f)),
                PropertyFactory.iconAllowOverlap(true))
            infoWindowSymbolLayer.withFilter(
                Expression.eq(Expression.get("property_selected"), true)
            )
            style.addLayer(infoWindowSymbolLayer)
        }
    }

    /**
     * Adds POI icons and labels from poi_marker_source. The icon layer draws visible POIs and sits
     * below the location label layer, so location info windows draw over POI icons. The label
     * layer, added last and on top, needs both the visible and selected flags.
     */
    private fun addPoiLayers(poiIconItems:List<IconItem.PoiIconItem>,maxInfoWidth:Int): Unit? {
        return mapboxMap?.style?.let { style ->
            createPoiMarkerIcons(poiIconItems, style)
            createPoiMarkerLabels(style, maxInfoWidth)
            style.addSource(GeoJsonSource("poi_marker_source", poiFeatures).also { poiSource = it })

            val poiSymbolLayer =
                SymbolLayer("poi_marker_icon_layer", "poi_marker_source")
            poiSymbolLayer.withProperties(
                PropertyFactory.iconImage("poi_marker_icon_layer_{poi_marker_icon_id}"),
                PropertyFactory.iconAllowOverlap(true))
            poiSymbolLayer.withFilter(
                Expression.eq(Expression.get("property_visible"), true)
            )
            style.addLayerBelow(poiSymbolLayer, "location_marker_label_layer")

            val labelLayer = SymbolLayer("poi_marker_label_layer", "poi_marker_source")
            labelLayer.withProperties(
                PropertyFactory.iconImage("poi_marker_label_layer_{poi_marker_id}"),
                PropertyFactory.iconOffset(arrayOf(0.0f, -45.0f)),
                PropertyFactory.iconAllowOverlap(true))
            labelLayer.withFilter(
                Expression.all(
                    Expression.eq(Expression.get("property_visible"), true),
                    Expression.eq(Expression.get("property_selected"), true)
                )
            )

            style.addLayer(labelLayer)
        }
    }

    /**
     * Back closes the detail sheet instead of leaving, but only when the map was opened from home
     * and the sheet is showing; otherwise the default back runs. Closing the sheet shows the back
     * button and brings back the map controls.
     */
    override fun onBackPressed() {
        val startedFromHome = intent.hasExtra("STARTED_FROM_HOME") && intent.getBooleanExtra("STARTED_FROM_HOME",false)
        when{
            !startedFromHome-> super.onBackPressed()
            findViewById<MapDetailView>(R.id.detail_view).visibility == View.VISIBLE -> {
                findViewById<ImageView>(R.id.map_back_button).visibility = View.VISIBLE
                findViewById<MapDetailView>(R.id.detail_view).setDetailVisible(false) { isVisible ->
                    setMapControlsVisible(isVisible)
                }
            } else -> super.onBackPressed()
        }
    }

    /**
     * Observers are set first, then the layout, the detail view callbacks and the saved state, and
     * the MapView gets that state before the view model is given the launch extras. The bottom
     * menu adapter is created before the activity starts, which is the first point at which its
     * observer can fire.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerObservers()
        setContentView(R.layout.activity_map)

        findViewById<ImageView>(R.id.map_back_button).setOnClickListener { onBackPressed() }

        findViewById<MapDetailView>(R.id.detail_view).run {
            setClickListeners({ mapDetailItem ->
                if (mapDetailItem is MapDetailItem.PoiDetailItem)
                    viewModel.onPoiSelected(mapDetailItem.id.toInt())
                else viewModel.selectLocation(mapDetailItem.id)
            }, { mapDetailItem ->
                viewModel.switchItinerary(mapDetailItem.id)
            })

            setBottomSheetCallbacks(
                {
                    // The hidden sheet gives the back button back.
                    this@MapActivity.findViewById<ImageView>(R.id.map_back_button).visibility =
                        View.VISIBLE
                }, {
                    this@MapActivity.findViewById<ImageView>(R.id.map_back_button).visibility =
                        if (it) View.GONE else View.VISIBLE
                })
        }
        savedBundle = savedInstanceState

        findViewById<MapView>(R.id.map_view).onCreate(savedInstanceState)
        // The POI and single location extras are null when absent; whether the device is online is
        // read once at start.
        viewModel.loadBundle(
            BundleData(
                intent.getIntOrNull("POI_ID_KEY"),
                intent.getIntOrNull("SINGLE_LOCATION_KEY")
            ),
            NetworkMonitor.isConnected()
        )
        bottomMenuAdapter = PoiIconAdapter(viewModel, itineraryId)
        findViewById<BottomMenu>(R.id.bottom_menu).setupAdapter(
            bottomMenuAdapter
        )

        // If this was the first created state, log the event.
        if (savedInstanceState == null) {
            firebaseManager.sendAnalyticsEvent(
                R.string.ga_event_category_maps,
                R.string.ga_event_action_maps_opened,
                { null }
            )
        }

        TransparencyTool.setupTransparency(window, findViewById<ConstraintLayout>(R.id.map_container))

        // The start-up request has its own code; if it is granted, onRequestPermissionsResult
        // turns on the location puck.
        if (!PermissionsManager.areLocationPermissionsGranted(this))
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),locationSenderPermissionCode)
    }

    /**
     * Forwards destroy to the MapView and cancels the held label and icon jobs, so their image
     * additions do not run after this point.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<MapView>(R.id.map_view).onDestroy()
        // Cancel the jobs started by this activity.
        locationLabelsJob?.cancel()
        poiLabelsJob?.cancel()
        poiIconsJob?.cancel()

    }

    override fun onLowMemory() {
        super.onLowMemory()
        findViewById<MapView>(R.id.map_view).onLowMemory()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.map_view).onPause()
    }

    /**
     * Handles the two request codes separately. For navigation, both returned results must be
     * granted; then the puck is enabled and the stored target retried after 2000 ms. The target is
     * copied to a local first because the field is cleared below, before the delayed call runs. An
     * empty result for the start-up code passes all(), but enableUserLocation checks the
     * permission itself and returns.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == locationReceiverPermissionCode) {
            // Navigation needs the user's location.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                enableUserLocation()
                // Resume the navigation that was requested before the permissions were granted.
                val navigationTarget = pendingNavigationTarget
                if (navigationTarget != null) {
                    Handler().postDelayed({
                        handleMapClick(navigationTarget)
                    }, 2000L)
                }
            } else {
                showToast(R.string.error_maps_navigation_location_permissions_disabled)
            }
            pendingNavigationTarget = null
        }else if(requestCode == locationSenderPermissionCode){
            if (grantResults.all{ permCode->
                    permCode == PackageManager.PERMISSION_GRANTED
                }) enableUserLocation()
        }
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.map_view).onResume()

        firebaseManager.sendSimpleAnalyticsEvent(
            R.string.ga_event_category_screen_view,
            R.string.ga_maps_activity_name,
            null
        )
    }

    /**
     * Besides the MapView's own state, saves zoom and target so that fitCamera can restore the
     * same view after the activity is recreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        findViewById<MapView>(R.id.map_view).onSaveInstanceState(outState)
        mapboxMap?.also {
            it.cameraPosition?.also{
                outState.putDouble("LAST_ZOOM_INSTANCE_KEY",it.zoom)
                outState.putDouble("LAST_LAT_INSTANCE_KEY",it.target.latitude)
                outState.putDouble("LAST_LON_INSTANCE_KEY",it.target.longitude)
            }
        }
    }

    /**
     * onStart and onStop pair the MapView lifecycle with the connectivity listener, so changes are
     * reported only while the activity is started.
     */
    override fun onStart() {
        super.onStart()
        findViewById<MapView>(R.id.map_view).onStart()
        findViewById<BottomMenu>(R.id.bottom_menu).showArrowIfScrollable(findViewById<FrameLayout>(R.id.map_view).width,true)
        ConnectivityReceiver.instance(this).addListener(connectivityListener)
    }


    override fun onStop() {
        super.onStop()
        findViewById<MapView>(R.id.map_view).onStop()
        ConnectivityReceiver.instance(this).removeListener(connectivityListener)
    }

    companion object{

        /**
         * Request codes that tell the navigation permission request apart from the start-up one.
         */
        private const val locationReceiverPermissionCode = 12536
        private const val locationSenderPermissionCode = 12666

        /**
         * A null singleLocationId is stored as a null extra, which getIntOrNull reads back as
         * absent; startedFromHome decides what back does when the detail sheet is open.
         */
        fun launch(
          context:Context, itineraryId:Long,singleLocationId:Int? = null, startedFromHome:Boolean=false){
            context.startActivity(Intent(context,MapActivity::class.java).apply {
                BaseActivity.putItineraryId(this, itineraryId)
                putExtra("SINGLE_LOCATION_KEY",singleLocationId)
                putExtra("STARTED_FROM_HOME",startedFromHome)
            })
        }
    }
}
