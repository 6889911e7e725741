/*
 * Shows the weather forecasts for one itinerary's locations and keeps a last-update label and a
 * temperature-scale switch in step with them. onCreate wires the view-model observers, then builds
 * the footer, list and image, loads forecasts passed in the intent and calls refresh(false). When
 * online, refresh starts WeatherService, and the WeatherRefreshedEvent it posts leads to
 * refreshWeatherData, which reloads the itinerary and asks the view model for forecasts. Each
 * forecast emission replaces the shared forecasts list that the adapter reads and then runs an
 * outdated check that may offer another refresh. Rx subscriptions go into compositeDisposable,
 * which onDestroy disposes.
 */
package galsatia.pgs.com.galsatia.features.weather.view.activity

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import app.network.connectivity.NetworkMonitor
import app.inject.services.DownloadServiceStarter
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import app.injection.weather.WeatherViewModel
import app.weather.forecast.WeatherPointsListAdapter
import app.rx2.ErrorLoggingObserver
import app.rx2.ErrorLoggingSingleObserver
import app.util.EventObserver
import app.util.ViewModelFactory
import app.ui.dialog.DialogHelper
import app.ui.toolbar.ScreenshotHelper
import app.ui.toolbar.ToolbarStyler
import app.ui.viewutils.setToolbarTitle
import com.bumptech.glide.RequestBuilder
import com.galsatia.apps.redmountain.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.Subscribe
import java.sql.SQLException
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.features.weather.TemperatureScale
import galsatia.pgs.com.galsatia.features.weather.model.forecast.ForecastForView
import galsatia.pgs.com.galsatia.features.weather.service.WeatherService
import galsatia.pgs.com.galsatia.features.weather.view.custom.TemperatureSwitchView
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.LastUpdateView
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

class WeatherActivity : BaseActivity() {

  /**
   * Built lazily with the injected factory, so viewModelInjectionFactory must be assigned before
   * onCreate first reads viewModel, or the lateinit access throws.
   */
  private val viewModel : WeatherViewModel by viewModels(factoryProducer = { viewModelInjectionFactory })
  /**
   * The same list instance is handed to the adapter, so it is only mutated in place (clear and
   * addAll) and then the adapter is notified; reassigning it would leave the adapter on the old
   * list.
   */
  val forecasts = ArrayList<ForecastForView>()

  lateinit var viewModelInjectionFactory : ViewModelFactory<WeatherViewModel>
  lateinit var serviceStarter : DownloadServiceStarter
  var locationsAdapter : WeatherPointsListAdapter? = null
  /**
   * Created in onCreate before setupFooter and setupLocations, which add subscriptions to it.
   */
  private lateinit var compositeDisposable: CompositeDisposable

  companion object {
    private const val TEMP_SCALE_INTENT_EXTRA = "TEMP_SCALE_INTENT_EXTRA"
    private const val forecastsIntentExtra = "forecastsIntentExtra"

    // One day in milliseconds
    private const val OUTDATE_VALUE = 86400000L

    /**
     * loadIntentData reads both extras back; a null temperatureScale is passed on to
     * viewModel.updateScale unchanged.
     */
    fun start(context: Context, itineraryId: Long, forecasts: ArrayList<ForecastForView>,
              temperatureScale: String?) {
      val intent = Intent(context, WeatherActivity::class.java)
      BaseActivity.putItineraryId(intent, itineraryId)
      val bundle = Bundle()
      bundle.putSerializable(forecastsIntentExtra, forecasts)
      bundle.putString(TEMP_SCALE_INTENT_EXTRA, temperatureScale)
      intent.putExtras(bundle)
      context.startActivity(intent)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_weather)
    setupToolbar()

    // Each emission pairs a scale with a refresh flag: the switch shows Celsius only when the
    // scale is CELSIUS, and list rows are redrawn only when the flag is true.
    viewModel.temperatureScale.observe(this, Observer {
      val scale = it.first
      val isRefresh = it.second

      findViewById<TemperatureSwitchView>(R.id.temperatureSwitch).updateSelection(
          scale == TemperatureScale.CELSIUS)
      if (isRefresh) {
        locationsAdapter?.notifyDataSetChanged()
      }
    })

    viewModel.forecasts.observe(this, Observer {
      forecasts.clear()
      forecasts.addAll(it)
      locationsAdapter?.notifyDataSetChanged()
      // Every new forecast list triggers the outdated check, which is also where a successful
      // refresh hides the spinner.
      refreshWeatherIfOutdated()
    })
    // A failed load only logs and stops the spinner; the list keeps its previous forecasts.
    viewModel.errors.observe(this, EventObserver<Throwable> {
      LogUtils.logThrowable(it)
      hideRefreshing()
    })

    compositeDisposable = CompositeDisposable()
    // loadIntentData runs after setupLocations so the adapter already exists when it is notified;
    // refresh(false) shows no network toast on startup.
    setupFooter()
    setupLocations()
    loadIntentData()
    refresh(false)

    // Sent only on first creation, not when the activity is recreated from saved state.
    if (savedInstanceState == null) {
      firebaseManager.sendAnalyticsEvent(R.string.ga_event_category_weather,
          R.string.ga_event_action_weather_list_opened,
          { this?.refNumberPrefix })
    }
  }

 override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.share_white, menu)
    return super.onCreateOptionsMenu(menu)
  }

  override fun onDestroy() {
    super.onDestroy()
    // Stops pending itinerary and image callbacks from touching views after the activity is gone.
    compositeDisposable.dispose()
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      R.id.action_share -> {
        ScreenshotHelper.shareActivityScreenshot(this, getString(R.string.weather))
        firebaseManager.sendAnalyticsEvent(R.string.ga_event_category_share,
            R.string.ga_event_action_share_weather_list,
            { this?.refNumberPrefix })
        true
      }
      android.R.id.home -> {
        onBackPressed()
        true
      }
      else -> {
        super.onOptionsItemSelected(item)
      }
    }
  }

  override fun onResume() {
    super.onResume()
    firebaseManager.sendAnalyticsEvent(R.string.ga_event_category_screen_view, R.string.ga_weather_activity_name, null)
    // Runs on every resume, not only on the first start.
    viewModel.observeItineraryScale()
  }

  /**
   * Invoked by EventBus when WeatherService posts its refresh event; it reloads stored data rather
   * than calling the service again.
   */
  @Subscribe
  fun onWeatherRefreshEvent(event : WeatherService.WeatherRefreshedEvent) {
    LogUtils.logInfoForClass(WeatherActivity::class.java, "refreshItinerary weather received")
    refreshWeatherData()
  }

  private fun showRefreshing() {
    // Wrapped in runOnUiThread so this and hideRefreshing can be called from Rx or event callbacks
    // on any thread.
    runOnUiThread {
      findViewById<LastUpdateView>(R.id.lastUpdate).showRefreshing()
    }
  }

  private fun hideRefreshing() {
    runOnUiThread {
      findViewById<LastUpdateView>(R.id.lastUpdate).hideRefreshing()
    }
  }

  private fun setupToolbar() {
    setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
    ToolbarStyler.setDisplayHomeAsUp(supportActionBar!!)
    TransparencyTool.setupTransparency(window, findViewById<FrameLayout>(R.id.systemBarBackground))
  }

  private fun setupFooter() {
    val listView = findViewById<ListView>(R.id.pointsList)
    // Two footers follow the forecasts: an empty View, then the padded footer added as
    // non-selectable.
    listView.addFooterView(View(this))
    val footer = layoutInflater.inflate(R.layout.view_weather_list_footer, listView, false)
    listView.addFooterView(footer, null, false)
    val verticalPadding = resources.getDimension(R.dimen.weather_activity_footer_padding).toInt()
    footer.setPadding(resources.getDimension(R.dimen.activity_horizontal_margin).toInt(),
        verticalPadding, 0, verticalPadding)
    setToolbarTitle(itineraryHolder, localDatabase.screenLabelDao,
        Screen.WEATHER, compositeDisposable)
  }

  private fun setupLocations() {
    // The image request is produced on the io scheduler and applied to the ImageView on the main
    // thread.
    itineraryHolder.getItineraryImage().observeBackground(true, this)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(object : ErrorLoggingObserver<RequestBuilder<Drawable>>() {
          override fun onNext(fileDrawableRequestBuilder: RequestBuilder<Drawable>) {
            fileDrawableRequestBuilder.into(findViewById<ImageView>(R.id.image))
          }

          override fun onSubscribe(d: Disposable) {
            compositeDisposable.add(d)
          }
        })

    findViewById<LastUpdateView>(R.id.lastUpdate).setRefreshIconClickListener(
        View.OnClickListener { refresh(true) })

    locationsAdapter = WeatherPointsListAdapter(this, R.layout.item_weather_locations_list_element,
        forecasts, viewModel)
    findViewById<ListView>(R.id.pointsList).adapter = locationsAdapter
    findViewById<TemperatureSwitchView>(R.id.temperatureSwitch).setViewModel(viewModel)

    // Positions count footers too, so openWeatherItem must guard the index.
    findViewById<ListView>(R.id.pointsList).onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
      openWeatherItem(position)
    }
  }

  /**
   * Online, the spinner stays until forecasts arrive or an error comes back; offline, it is hidden
   * after 200 ms and a toast appears only for user-started refreshes (the refresh icon or the
   * outdated dialog).
   */
  private fun refresh(showAlertOnError : Boolean) {
    findViewById<LastUpdateView>(R.id.lastUpdate).showRefreshing()
    if (NetworkMonitor.isConnected()) {
      startWeatherService()
    } else {
      findViewById<LastUpdateView>(R.id.lastUpdate).postDelayed({
        findViewById<LastUpdateView>(R.id.lastUpdate).hideRefreshing()
        if (showAlertOnError) {
          Toast.makeText(applicationContext, resources.getString(R.string.error_network), Toast.LENGTH_SHORT).show()
        }
      }, 200L)
    }
  }

  private fun openWeatherItem(position: Int) {
    // With 3 forecasts, positions 3 and 4 are the two footers; they are logged instead of opening
    // an item.
    if (forecasts.isNotEmpty() && position < forecasts.size) {
      WeatherItemActivity.launch(this,
          forecasts[position].locationId, forecasts[position].cityName, itineraryId)
    } else {
      LogUtils.logThrowable(Exception("no points or position is bigger than amount of points"))
    }
  }

  private fun refreshWeatherData() {
    showRefreshing()
    // A zero weatherUpdateDate is replaced with the current time in memory and in the database, so
    // the label never shows 0 and the outdated check counts from now. A failed database write is
    // only logged, and the in-memory time is still used.
    itineraryHolder.fetchItinerary()
        .doOnSuccess {
          // Stores the current time when the itinerary has no weather update date yet
          if (it.weatherUpdateDate == 0.toLong()) {
            val time = System.currentTimeMillis()
            it.weatherUpdateDate = time
            try {
              localDatabase.itineraryDao.updateWeatherUpdateDate(itineraryId, time)
            } catch (e: SQLException) {
              LogUtils.logThrowable(e)
            }
          }
        }
        .subscribe(object : ErrorLoggingSingleObserver<Itinerary>() {
          override fun onError(e: Throwable) {
            super.onError(e)
            hideRefreshing()
          }

          override fun onSuccess(itinerary: Itinerary) {
            findViewById<LastUpdateView>(R.id.lastUpdate).setLastUpdate(itinerary.weatherUpdateDate)
            // The scale is set before forecasts load; the forecasts observer then runs the
            // outdated check.
            viewModel.updateScale(itinerary.temperatureScale)
            viewModel.loadForecasts(itinerary.id)
          }

          override fun onSubscribe(d: Disposable) {
            compositeDisposable.add(d)
          }
        })
  }

  private fun startWeatherService() {
    showRefreshing()
    serviceStarter.startItineraryService(WeatherService::class.java, itineraryId)
  }

  private fun loadIntentData() {
    viewModel.updateScale(intent.getStringExtra(TEMP_SCALE_INTENT_EXTRA))

    val extras = intent.extras
    // With no extras or no forecasts key, the list stays empty and updateLastUpdateTime is
    // skipped.
    val rawForecasts = extras?.getSerializable(forecastsIntentExtra) as ArrayList<ForecastForView>?
    if (rawForecasts != null) {
      forecasts.clear()
      forecasts.addAll(rawForecasts)
      locationsAdapter?.notifyDataSetChanged()
      updateLastUpdateTime()
    }
  }

  /**
   * Applies the same zero-date rule as refreshWeatherData, but only updates the label; scale and
   * forecasts are left alone.
   */
  private fun updateLastUpdateTime() {
    itineraryHolder.fetchItinerary()
        .doOnSuccess {
          // Stores the current time when the itinerary has no weather update date yet
          if (it.weatherUpdateDate == 0.toLong()) {
            val time = System.currentTimeMillis()
            it.weatherUpdateDate = time
            try {
              localDatabase.itineraryDao.updateWeatherUpdateDate(itineraryId, time)
            } catch (e: SQLException) {
              LogUtils.logThrowable(e)
            }
          }
        }
        .subscribe(object : ErrorLoggingSingleObserver<Itinerary>() {

          override fun onSubscribe(d: Disposable) {
            compositeDisposable.add(d)
          }

          override fun onSuccess(itinerary: Itinerary) {
            findViewById<LastUpdateView>(R.id.lastUpdate).setLastUpdate(itinerary.weatherUpdateDate)
          }
        })
  }

  private fun refreshWeatherIfOutdated() {
    itineraryHolder.fetchItinerary()
        .subscribe(object : ErrorLoggingSingleObserver<Itinerary>() {
          override fun onSubscribe(d: Disposable) {
            compositeDisposable.add(d)
          }

          override fun onSuccess(itinerary: Itinerary) {
            // With weatherUpdateDate at 1,000 ms, the dialog appears once the clock passes
            // 86,401,000 ms. The spinner is hidden either way.
            if (System.currentTimeMillis() > itinerary.weatherUpdateDate +
                OUTDATE_VALUE) {
              showOutdatedDialog()
            }
            hideRefreshing()
          }
        })
  }

  private fun showOutdatedDialog() {
    DialogHelper.getOrCreate().showAlertDialog(resources.getString(R.string.weather_title),
        resources.getString(R.string.weather_outdated_message), null,
        object : DialogHelper.ActionCallback {
          override fun onConfirm() {
            // Passing true means an offline retry from this dialog shows the network error toast.
            refresh(true)
          }
        }, this)
  }
}
