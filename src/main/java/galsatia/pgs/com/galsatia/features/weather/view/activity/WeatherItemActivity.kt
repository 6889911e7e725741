/*
 * Shows the weather forecast for one location of an itinerary. onCreate reads the location id and
 * city name from the intent, sets up the views and loads the stored forecast, then asks
 * WeatherService for fresh data when the device is online. Each forecast load runs on the io
 * scheduler, and its result comes back on the main thread. The itinerary is then fetched to set
 * the temperature scale and to either build a new adapter or update the existing one. A delivered
 * WeatherRefreshedEvent reloads in update mode, and every subscription is held in one
 * CompositeDisposable that onDestroy disposes.
 */
package galsatia.pgs.com.galsatia.features.weather.view.activity

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import app.inject.services.DownloadServiceStarter
import app.injection.weather.WeatherViewModel
import app.itinerary.sync.WeatherRepository
import app.rx2.ErrorLoggingObserver
import app.rx2.ErrorLoggingSingleObserver
import app.network.connectivity.NetworkMonitor
import app.ui.animation.LabelOffsetConfig
import app.ui.animation.ZoomConfig
import app.ui.toolbar.ScreenshotHelper
import app.ui.toolbar.ToolbarStyler
import app.util.ViewModelFactory
import app.weather.forecast.WeatherForecastAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.galsatia.apps.redmountain.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_weather_item.*
import org.greenrobot.eventbus.Subscribe
import galsatia.pgs.com.galsatia.features.settings.prefs.SettingsPrefManager
import galsatia.pgs.com.galsatia.features.weather.TemperatureScale
import galsatia.pgs.com.galsatia.features.weather.model.forecast.Forecast
import galsatia.pgs.com.galsatia.features.weather.service.WeatherService
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

class WeatherItemActivity : BaseActivity() {

    @Inject
    lateinit var settingsPrefManager: SettingsPrefManager
    @Inject
    lateinit var weatherObservables: WeatherRepository
    @Inject
    lateinit var serviceStarter: DownloadServiceStarter

    @Inject
    lateinit var viewModelInjectionFactory: ViewModelFactory<WeatherViewModel>

    /**
     * Built lazily from the injected factory on first access, which is in setupViews, so
     * viewModelInjectionFactory must be set by then.
     */
    private val viewModel: WeatherViewModel by viewModels { viewModelInjectionFactory }

    private lateinit var compositeDisposable: CompositeDisposable

    private var cityName: String? = null

    /**
     * Zero means no location, and loadForecast does nothing while it is zero or cityName is null.
     */
    private var locationId: Int = 0

    var forecast: Forecast? = null
    var adapter: WeatherForecastAdapter? = null
    private var backgroundImage: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_weather_item)
        setupToolbar()

        // Read before setupViews, which uses it to choose how the background image is loaded.
        backgroundImage = intent.getStringExtra(EXTRA_BG_IMAGE)
        compositeDisposable = CompositeDisposable()

        intent.apply {
            val data = extras
            // With null extras this block is skipped, so locationId stays 0 and no forecast loads,
            // but startWeatherUpdate below still runs.
            data?.apply {
                if (isEmpty) {
                    LogUtils.logThrowable(Exception("Extras was empty"))
                    // Returns from onCreate itself, not just the apply block, so nothing is loaded;
                    // compositeDisposable is already made, so onDestroy can still dispose it.
                    return
                }
                locationId = getInt(EXTRA_LOCATION_ID)
                cityName = getString(EXTRA_CITY_NAME)
            }
        }

        setupViews()

        // Shows the stored forecast first, then asks for fresh data without forcing, so being
        // offline here shows no toast.
        loadForecast(REFRESH_MODE_NORMAL)
        startWeatherUpdate(false)

        // A null state means the activity is new rather than recreated, so the event is sent once
        // per opening and not after recreation.
        if (savedInstanceState == null) {
            firebaseManager.sendAnalyticsEvent(R.string.ga_event_category_weather,
                    R.string.ga_event_action_weather_details_opened,
                    { this?.refNumberPrefix + ", " + cityName }, locationId.toLong())
        }

    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.share_white, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels any pending forecast, itinerary or image subscription, so their
        // callbacks do not reach views of a destroyed activity.
        compositeDisposable.dispose()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.action_share -> {
                val title = getString(R.string.forecast)
                ScreenshotHelper.shareActivityScreenshot(this, title)
                // The label lambda yields null when cityName is null, instead of a string with
                // "null" in it.
                firebaseManager.sendAnalyticsEvent(R.string.ga_event_category_share, R.string.ga_event_action_share_weather_location,
                        { cityName?.let { this?.refNumberPrefix + ", " + cityName } })

                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        firebaseManager.sendAnalyticsEvent(R.string.ga_event_category_screen_view, R.string.ga_forecast_activity_name, null)
    }

    @Subscribe
    fun onWeatherRefreshEvent(event: WeatherService.WeatherRefreshedEvent) {
        LogUtils.logInfoForClass(WeatherItemActivity::class.java, "refreshItinerary weather received")
        // Update mode reuses the current adapter, and if the first load has not yet built one, the
        // adapter calls in refreshAdapter have no effect.
        loadForecast(REFRESH_MODE_UPDATE)
    }

    private fun setupViews() {

        t_switchView.setViewModel(viewModel)

        // Each emission pairs a scale with a redraw flag; the switch always follows the scale, but
        // the list is redrawn only when the flag is true.
        viewModel.temperatureScale.observe(this, Observer { pair ->
            val temperatureScale = pair.first
            val shouldRefresh = pair.second
            t_switchView.updateSelection(temperatureScale == TemperatureScale.CELSIUS)
            if (shouldRefresh) {
                adapter?.notifyDataSetChanged()
            }
        })

        recyclerview.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        // A null or empty extra falls back to the itinerary image stream; otherwise Glide loads
        // the given image with the zoom and label offset transforms.
        if (TextUtils.isEmpty(backgroundImage)) {
            itineraryHolder.getItineraryImage().observeBackground(true, this)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : ErrorLoggingObserver<RequestBuilder<Drawable>>() {
                        override fun onNext(fileDrawableRequestBuilder: RequestBuilder<Drawable>) {
                            fileDrawableRequestBuilder.into(weather_item_background)
                        }

                        override fun onSubscribe(d: Disposable) {
                            compositeDisposable.add(d)
                        }
                    })
        } else {

            val requestOptions = RequestOptions()
                    .transform(ZoomConfig.defaultInstance, LabelOffsetConfig.defaultInstance)

            Glide.with(this)
                    .load(backgroundImage)
                    .apply(requestOptions)
                    .into(weather_item_background)
        }

    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        val supportActionBar = supportActionBar
        // The !! throws if no action bar is set; setSupportActionBar just above supplies one from
        // the toolbar view.
        ToolbarStyler.setDisplayHomeAsUp(supportActionBar!!)
        TransparencyTool.setupTransparency(getWindow(), sciView)
    }

    /**
     * When forceRefresh is true and the device is offline, the user sees a network error; in both
     * offline cases the adapter's refresh is cancelled, because no service will send a refresh
     * event.
     */
    fun startWeatherUpdate(forceRefresh: Boolean) {

        if (NetworkMonitor.isConnected()) {
            // The service gets the itinerary id, not the location id, so the whole itinerary's
            // weather is requested.
            serviceStarter.startItineraryService(WeatherService::class.java, itineraryId)

        } else {
            if (forceRefresh) {
                Toast.makeText(applicationContext, resources.getString(R.string.error_network), Toast.LENGTH_SHORT).show()
            }
            adapter?.cancelRefresh()
        }
    }


    private fun loadForecast(refreshMode: Int) {
        // Both values come from the intent extras, so a launch without them shows only the empty
        // screen.
        if (locationId != 0 && cityName != null) {

            val headerText = findViewById<TextView>(R.id.headerText)
            runOnUiThread { headerText.text = cityName }

            // The disposable is added in onSubscribe, before any result can arrive, so onDestroy
            // can cancel a slow load.
            weatherObservables.getForecast(locationId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : ErrorLoggingSingleObserver<Forecast>() {
                        override fun onSubscribe(d: Disposable) {
                            compositeDisposable.add(d)
                        }

                        override fun onSuccess(weatherForecast: Forecast) {
                            forecast = weatherForecast
                            refreshAdapter(refreshMode)
                        }

                    })
        }
    }

    private fun refreshAdapter(refreshMode: Int) {

        // No schedulers are set here, so onSuccess runs on whatever thread the itinerary Single
        // emits on.
        itineraryHolder.fetchItinerary().subscribe(object : ErrorLoggingSingleObserver<Itinerary>() {
            override fun onSubscribe(d: Disposable) {
                compositeDisposable.add(d)
            }

            override fun onSuccess(itinerary: Itinerary) {

                // The scale is set before the adapter is built or redrawn, so rows are shown in
                // the itinerary's unit.
                viewModel.updateScale(itinerary.temperatureScale)

                when (refreshMode) {
                    REFRESH_MODE_NORMAL -> {
                        // forecast is set just before refreshAdapter is called, so the !! holds on
                        // this path, and normal mode always replaces any earlier adapter.
                        adapter = WeatherForecastAdapter(this@WeatherItemActivity, viewModel, forecast!!, itinerary.weatherUpdateDate)
                        recyclerview.adapter = adapter
                    }
                    REFRESH_MODE_UPDATE -> {
                        // Clearing refreshing and setting the new update date before
                        // notifyDataSetChanged lets the redraw show the refresh as finished.
                        adapter?.refreshing = false
                        adapter?.lastUpdateTime = itinerary.weatherUpdateDate
                        adapter?.notifyDataSetChanged()
                    }
                }

            }
        })

    }

    companion object Launcher {

        /**
         * Same as launch but also passes a background image, which onCreate uses instead of the
         * itinerary image; details becomes the itinerary id.
         */
        fun launchWithBackground(context: Context, locationId: Int, cityName: String?, details: Long, backgroundImage: String?) {
            val intent = Intent(context, WeatherItemActivity::class.java)
            intent.putExtra(EXTRA_LOCATION_ID, locationId)
            intent.putExtra(EXTRA_CITY_NAME, cityName)
            intent.putExtra(EXTRA_BG_IMAGE, backgroundImage)
            BaseActivity.putItineraryId(intent, details)
            context.startActivity(intent)
        }

        fun launch(context: Context, locationId: Int, cityName: String?, details: Long) {
            val intent = Intent(context, WeatherItemActivity::class.java)
            intent.putExtra(EXTRA_LOCATION_ID, locationId)
            intent.putExtra(EXTRA_CITY_NAME, cityName)
            BaseActivity.putItineraryId(intent, details)
            context.startActivity(intent)
        }


        /**
         * Normal builds a new adapter; update keeps the existing adapter and only refreshes its
         * state.
         */
        private const val REFRESH_MODE_NORMAL = 0
        private const val REFRESH_MODE_UPDATE = 1
        private const val EXTRA_BG_IMAGE = "EXTRA_BG_IMAGE"
        private const val EXTRA_CITY_NAME = "EXTRA_CITY_NAME"
        private const val EXTRA_LOCATION_ID = "EXTRA_LOCATION_ID"
    }
}
