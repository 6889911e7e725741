/*
 * Shows the points of interest for one itinerary, with a scrollable bottom menu of icons, a
 * background image and a settings dialog for picking a reference location and a distance unit. The
 * itinerary id travels in the start Intent. onCreate wires the toolbar, the observers and the
 * adapters, then asks PoisViewModel to load pois and the title. From then on the view model drives
 * the screen through LiveData and events: a close event starts a location request, a settings
 * event opens the dialog, and a scroll event opens MapActivity for one poi. Rx subscriptions
 * collect in compositeDisposable, and onDestroy unregisters the location listener.
 */
package galsatia.pgs.com.galsatia.features.poilist

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.RequestBuilder
import com.mapbox.mapboxsdk.geometry.LatLng
import com.galsatia.apps.redmountain.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_poi_list.*
import kotlinx.android.synthetic.main.poi_list_settings_dialog.view.*
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import app.map.poi.PoiBottomMenuAdapter
import app.map.poi.PoiListAdapter
import app.map.poi.SettingsAdapter
import app.map.poi.PoisViewModel
import app.map.poi.SettingsData
import app.util.EventObserver
import app.util.ViewModelFactory
import app.ui.toolbar.ToolbarStyler
import app.rx2.ErrorLoggingObserver
import galsatia.pgs.com.galsatia.components.bottommenu.BottomMenu
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.features.maps.view.MapActivity
import galsatia.pgs.com.galsatia.utils.DistanceUnit
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

class PoiListActivity : BaseActivity() {

    @Inject
    lateinit var viewModelInjectionFactory: ViewModelFactory<PoisViewModel>

    /**
     * Resolved lazily on first access, so the injected factory must be set before observeViewModel
     * first touches it in onCreate.
     */
    private val viewModel: PoisViewModel by viewModels { viewModelInjectionFactory }

    private lateinit var poiListAdapter: PoiListAdapter

    private lateinit var bottomMenuAdapter: PoiBottomMenuAdapter

    /**
     * Built on the first showSettingsDialog call and reused afterwards.
     */
    private var settingsDialog: AlertDialog? = null
    private lateinit var settingsAdapter: SettingsAdapter

    /**
     * Holds the image subscription from loadImage and is disposed in onDestroy. It is assigned in
     * onCreate before loadImage, which onSubscribe relies on.
     */
    private lateinit var compositeDisposable: CompositeDisposable

    /**
     * Set only in requestLocation when location is on. It is kept so the single update can be
     * unregistered after the first fix or in onDestroy.
     */
    private var locationListener: LocationListener? = null

    companion object {

        /**
         * Codes matched in onRequestPermissionsResult and onActivityResult to pick out this
         * activity's own requests.
         */
        private const val REQUEST_LOCATION_CODE = 12736
        private const val REQUEST_MAP_CODE = 6699

        /**
         * The id is stored with BaseActivity.putItineraryId, the same helper used when opening
         * MapActivity.
         */
        fun start(context: Context, activityId: Long) {
            val intent = Intent(context, PoiListActivity::class.java)
            BaseActivity.putItineraryId(intent, activityId)
            context.startActivity(intent)
        }

    }

    /**
     * Gets the itinerary image as a Glide RequestBuilder. The work runs on an io thread and is
     * delivered on the main thread, where the builder loads the image into poi_list_background.
     */
    private fun loadImage() {
        itineraryHolder.getItineraryImage()
            .observeBackground(true, this)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ErrorLoggingObserver<RequestBuilder<Drawable>>(){
                override fun onNext(fileDrawableRequestBuilder: RequestBuilder<Drawable>) {
                    fileDrawableRequestBuilder.into(poi_list_background)
                }
                // Registering the disposable lets onDestroy cancel a load that is still running.
                override fun onSubscribe(disposable: Disposable) {
                    compositeDisposable.add(disposable)
                }
            })
    }

    override fun onStart() {
        super.onStart()
        // Rechecks the bottom menu arrow against the list width each time the activity becomes
        // visible. It passes true here, unlike the call made when new icons arrive.
        bottom_menu.showArrowIfScrollable(poi_list.width, true)
    }

    /**
     * Starts the view model loads for this itinerary. Results come back only through the observers
     * that observeViewModel registers earlier in onCreate.
     */
    private fun initScreen() {
        viewModel.loadPois(itineraryId)
        loadImage()
        viewModel.loadTitle(Screen.POI_LIST)
    }

    /**
     * Used when permission is refused or location services are off: it tells the user and lets the
     * view model fall back to its default poi filter.
     */
    private fun showLocationDisabled() {
        Toast.makeText(this, "Location disabled", Toast.LENGTH_SHORT).show()
        viewModel.applyDefaultPoiFilter()
    }

    /**
     * Each choice goes to the view model with the itinerary id, then closes the dialog.
     */
    private val settingsListener = object : SettingsAdapter.SettingsClickListener {

        override fun onLocationSelected(locationId: Int) {
            viewModel.selectLocation(itineraryId, locationId)
            settingsDialog?.dismiss()
        }

        override fun onUnitSelected(distanceUnit: DistanceUnit) {
            viewModel.changeDistanceUnit(itineraryId, distanceUnit)
            settingsDialog?.dismiss()
        }

    }

    /**
     * Puts a 'Current location' entry with id 0 in front of the stored locations. The selected id
     * must match one of these points, or first throws NoSuchElementException. Example: locations 3
     * and 5 with selectedLocationId 0 give [Current location, 3, 5] with 0 selected.
     */
    private fun showSettingsDialog(settings: SettingsData) {
        val currentLocationPoint = galsatia.pgs.com.galsatia.model.location.Location().apply {
            id = 0
            name = "Current location"
        }

        val points = listOf(currentLocationPoint) + settings.locations
        val selectedLocationId = points.first { it.id == settings.selectedLocationId }.id

        // The view, adapter and dialog are created once. Later calls only refresh the adapter data
        // and show the same dialog again.
        if (settingsDialog == null) {
            val dialogView = layoutInflater.inflate(R.layout.poi_list_settings_dialog, null)

            settingsAdapter = SettingsAdapter(settingsListener)
            dialogView.poi_list_settings_items.adapter = settingsAdapter
            val builder = AlertDialog.Builder(this)
            builder.setView(dialogView)
            settingsDialog = builder.create()
        }
        settingsAdapter.setSettingsData(SettingsData(points, selectedLocationId, settings.selectedDistanceUnit))
        settingsDialog?.show()
    }

    private fun setupToolbar() {

        setSupportActionBar(toolbar)
        // supportActionBar is non-null here because setSupportActionBar was just called with the
        // layout's toolbar.
        ToolbarStyler.setDisplayHomeAsUp(supportActionBar!!)
        TransparencyTool.setupTransparency(window, app_bar)
    }

    private fun observeViewModel() {
        viewModel.getTitle().observe(this, Observer { title = it })
        viewModel.getPois().observe(this, Observer { poiListAdapter.replacePois(it) })
        // New icons can change the menu's content width, so the scroll arrow is checked again.
        viewModel.getIconItems().observe(this, Observer {
            bottomMenuAdapter.replacePoiIcons(it)
            bottom_menu.showArrowIfScrollable(poi_list.width)
        })
        // A close event starts the location flow: permission check, location-service check, then
        // one location update.
        viewModel.getCloseEvent().observe(this, EventObserver {
            requestLocation()
        })
        viewModel.getSettingsEvent().observe(this, EventObserver { settings ->
            showSettingsDialog(settings)
        })
        // Opens the map on the chosen poi. REQUEST_MAP_CODE routes the return to onActivityResult.
        viewModel.getScrollEvent().observe(this, EventObserver<Int> { poiId ->
            val intent = Intent(this, MapActivity::class.java)
            BaseActivity.putItineraryId(intent, itineraryId)
            intent.putExtra("POI_ID_KEY", poiId)
            startActivityForResult(intent, REQUEST_MAP_CODE)
        })
        // An error event carries a pair: a string resource id for the toast, and a throwable that
        // is logged.
        viewModel.getErrorEvent().observe(this, EventObserver {
            Toast.makeText(this, getString(it.first), Toast.LENGTH_SHORT).show()
            LogUtils.logException(it.second)
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any return from the map reloads the selected poi icons, whatever the resultCode or data.
        if (requestCode == REQUEST_MAP_CODE) {
            viewModel.loadSelectedPoiIcons(itineraryId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_poi_list)

        setupToolbar()

        // Created before initScreen and loadImage, whose subscription adds itself to this
        // container.
        compositeDisposable = CompositeDisposable()

        observeViewModel()

        poiListAdapter = PoiListAdapter(viewModel)
        // The divider uses the custom drawable when it resolves; otherwise the default divider
        // stays.
        poi_list.addItemDecoration(DividerItemDecoration(poi_list.context, LinearLayoutManager.VERTICAL).apply {
            ContextCompat.getDrawable(poi_list.context, R.drawable.poi_list_divider)?.let { setDrawable(it) }
        })
        poi_list.adapter = poiListAdapter

        bottomMenuAdapter = PoiBottomMenuAdapter(viewModel, itineraryId)
        bottom_menu.setupAdapter(bottomMenuAdapter)

        initScreen()
        loadImage()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.poi_settings, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the image subscription and unregisters any location listener whose single update
        // has not yet arrived.
        compositeDisposable.dispose()

        locationListener?.let {
            (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(it)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_settings) {
            // The menu does not open the dialog itself; the view model answers with a settings
            // event, which observeViewModel handles.
            viewModel.publishSettings()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray)
    {
        // requestLocation asks for coarse then fine location, so indexes 0 and 1 match those two
        // permissions. Granting both posts dismiss to the view model; any other outcome shows the
        // disabled message.
        if (requestCode == REQUEST_LOCATION_CODE) {
            if (grantResults.isNotEmpty()
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                // permission was granted, yay! Do the
                // location-related task you need to do.
                viewModel.postDismiss()
            else
                // permission denied, boo! Disable the
                // functionality that depends on this permission.
                showLocationDisabled()
        }
    }

    override fun onResume() {
        super.onResume()
        // Sends a screen-view analytics event every time the activity resumes.
        firebaseManager.sendAnalyticsEvent(R.string.ga_event_category_screen_view, R.string.ga_poi_list_activity_name, null)
    }

    private val isLocationEnabled: Boolean
        get() {
            val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return LocationManagerCompat.isLocationEnabled(locationManager)
        }

    private fun requestLocation() {
        // Without permission the flow stops here, and onRequestPermissionsResult continues it.
        if (!com.mapbox.android.core.permissions.PermissionsManager.areLocationPermissionsGranted(this)) {
            ActivityCompat.requestPermissions(this, arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION),
                    REQUEST_LOCATION_CODE)
        } else {
            if (isLocationEnabled) {
                // The listener handles only the first fix: it forwards the coordinates to the view
                // model, then unregisters itself. A null location is ignored, and the listener
                // stays registered.
                locationListener = object : LocationListener {

                    override fun onLocationChanged(location: Location?) {
                        location?.let {
                            viewModel.onLocationChanged(itineraryId, LatLng(it.latitude, it.longitude))

                            locationListener?.let {
                                (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(it)
                            }
                        }
                    }

                    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
                    override fun onProviderEnabled(provider: String?) {}
                    override fun onProviderDisabled(provider: String?) {}
                }

                // The criteria ask for a coarse, low-power provider that needs no altitude,
                // bearing or speed.
                val criteria = Criteria()
                criteria.accuracy = Criteria.ACCURACY_COARSE
                criteria.powerRequirement = Criteria.POWER_LOW
                criteria.isAltitudeRequired = false
                criteria.isBearingRequired = false
                criteria.isSpeedRequired = false
                criteria.isCostAllowed = true
                criteria.horizontalAccuracy = Criteria.ACCURACY_HIGH
                criteria.verticalAccuracy = Criteria.ACCURACY_HIGH

                // With a null Looper, requestSingleUpdate delivers the callback on the calling
                // thread, here the main thread.
                locationListener?.let {
                    (getSystemService(Context.LOCATION_SERVICE) as LocationManager).requestSingleUpdate(criteria, it, null)
                }
            } else
                showLocationDisabled()
        }
    }

}
