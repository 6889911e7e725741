/*
 * Shows the flights of the current itinerary as a list and, when the layout has a details
 * container, a detail pane beside it; otherwise a selected flight opens a separate details screen.
 * onCreate places the list fragment and starts a background refresh. The fragment reports back
 * through onFlightsLoaded and onFlightSelected. A refresh-complete event stops the spinner and, on
 * success, asks both fragments to reload. Notification extras on the launching intent are read
 * once in onFlightsLoaded and then removed. The disposables container is shared by the toolbar
 * title lookup and the notification flight lookup, and is disposed in onDestroy.
 */
package galsatia.pgs.com.galsatia.features.flights.view.list

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import app.flights.di.FlightViewModel
import app.flights.di.calculateTimings
import app.flights.fragment.FlightsFragment
import app.flights.fragment.FlightsFragment.FlightsFragmentListener
import app.flights.refresh.FlightsRefreshCompleteEvent
import app.inject.services.DownloadServiceStarter
import app.rx2.ErrorLoggingSingleObserver
import app.ui.viewutils.setToolbarTitle
import app.util.ViewModelFactory
import com.galsatia.apps.redmountain.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.features.flights.model.database.Flight
import galsatia.pgs.com.galsatia.features.flights.view.details.FlightDetailsActivity
import galsatia.pgs.com.galsatia.features.flights.view.details.FlightDetailsFragment
import app.network.connectivity.NetworkMonitor

class FlightsActivity : BaseActivity(), FlightsFragmentListener {

    @Inject lateinit var serviceStarter: DownloadServiceStarter

    @Inject lateinit var viewModelInjectionFactory: ViewModelFactory<FlightViewModel>
    /**
     * Created lazily on first access, which is in onFlightsLoaded, where only its flight is read
     * to pick the flight shown in the detail pane.
     */
    private val viewModel: FlightViewModel by viewModels { viewModelInjectionFactory }

    private lateinit var swipeRefreshView: SwipeRefreshLayout
    /**
     * Both fragment references are held so onFlightsRefreshComplete can ask whichever fragments
     * are showing to reload; each stays null until placed.
     */
    private var flightsFragment: FlightsFragment? = null
    private var flightDetailsFragment: FlightDetailsFragment? = null

    /**
     * Once disposed in onDestroy, any subscription added later is disposed at once, as
     * CompositeDisposable does.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flights)
        setToolbarTitle(itineraryHolder, localDatabase.screenLabelDao, Screen.FLIGHTS, disposables)
        // Tablets may rotate freely, while phones are held to portrait in either direction.
        requestedOrientation = if (resources.getBoolean(R.bool.isTablet)) {
            ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        } else {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }

        swipeRefreshView = findViewById(R.id.flights_swipe_refresh)
        swipeRefreshView.setColorSchemeResources(R.color.accent_color)
        // Called without showError, so starting offline just clears the spinner and shows no
        // toast.
        refreshFlights()

        // This is -1 when the intent has no daily id, because start() only puts the extra when
        // dailyId is non-null.
        val dailyId = intent.getLongExtra("DAILY_ID_EXTRA_KEY", -1)

        val fragment = FlightsFragment.newInstance(itineraryId, dailyId)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.flights_fragment_container, fragment)
        transaction.commit()
        flightsFragment = fragment

        swipeRefreshView.setOnRefreshListener {
            // A manual pull passes true, so being offline shows a network-error toast.
            refreshFlights(true)
            firebaseManager.sendAnalyticsEvent(R.string.ga_event_category_refresh,
                R.string.ga_event_action_refresh_flights_manual, {
                this?.refNumberPrefix
            })
        }

        // Sent only on a fresh start, so a recreation after rotation does not count another
        // list-open event.
        if (savedInstanceState == null) {
            firebaseManager.sendAnalyticsEvent(R.string.ga_event_category_flights,
                R.string.ga_event_action_flights_list_opened, { this?.refNumberPrefix })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    override fun onFlightsLoaded(flights: List<Flight>) {
        // The details container only exists in the two-pane layout
        val twoPane = findViewById<View?>(R.id.flight_details_fragment_container) != null

        if (twoPane) {
            // If the view model has no flight, take the first flight departing within 48 hours;
            // for example, with A departing in 3 days and B in 10 hours, B is shown. If none
            // qualifies, the first flight in the list is used.
            val flight = viewModel.flight ?: flights.firstOrNull { it.calculateTimings().isFlightDepartureInLessThan48h }
            val displayFlight = flight ?: flights.firstOrNull()
            // With an empty list no new fragment is made, and any earlier fragment still held in
            // the field is placed again.
            if (displayFlight != null) flightDetailsFragment = FlightDetailsFragment.newInstance(itineraryId, displayFlight)
            flightDetailsFragment?.let {
                val transaction = supportFragmentManager.beginTransaction()
                transaction.replace(R.id.flight_details_fragment_container, it)
                transaction.commit()
            }
        }

        val notificationFlightId = intent.getIntExtra("NOTIFICATION_FLIGHT_ID_EXTRA_KEY", -1)
        // The extra is removed at once, so a later onFlightsLoaded call, such as the one after a
        // refresh reload, does not act on the same notification again.
        intent.removeExtra("NOTIFICATION_FLIGHT_ID_EXTRA_KEY")
        if (notificationFlightId != -1) {
            if (twoPane) {
                // The lookup runs asynchronously, and its result replaces the default detail pane
                // chosen above when it arrives.
                localDatabase.flightDao.observeFlight(notificationFlightId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : ErrorLoggingSingleObserver<Flight>() {
                        override fun onSubscribe(d: Disposable) {
                            disposables.add(d)
                        }

                        override fun onSuccess(flight: Flight) {
                            flightDetailsFragment = FlightDetailsFragment.newInstance(itineraryId, flight)
                            flightDetailsFragment?.let {
                                val transaction = supportFragmentManager.beginTransaction()
                                transaction.replace(R.id.flight_details_fragment_container, it)
                                transaction.commit()
                            }
                        }
                    })
            } else {
                // On a single pane the text and notification id go to the details screen, and the
                // return below skips the dialog here.
                val message = intent.getStringExtra("FLIGHT_NOTIFICATION_TEXT_EXTRA_KEY")
                val notificationId = intent.getIntExtra("FLIGHT_NOTIFICATION_ID_EXTRA_KEY", -1)
                FlightDetailsActivity.startFromIds(this, itineraryId, notificationFlightId, message, notificationId)
                intent.removeExtra("FLIGHT_NOTIFICATION_TEXT_EXTRA_KEY")
                return
            }
        }

        // Reached when no notification flight was given or on a two-pane layout; removing the
        // extra keeps the dialog from appearing again on a later load.
        val message = intent.getStringExtra("FLIGHT_NOTIFICATION_TEXT_EXTRA_KEY")
        intent.removeExtra("FLIGHT_NOTIFICATION_TEXT_EXTRA_KEY")
        if (!message.isNullOrEmpty()) {
            AlertDialog.Builder(this)
                    .setTitle(getString(R.string.notification_dialog_title))
                    .setMessage(message)
                    .setNeutralButton(R.string.dismiss) { _, _ ->
                        val notificationId = intent.getLongExtra("FLIGHT_NOTIFICATION_ID_EXTRA_KEY", -1)
                        // Only positive ids are dismissed, since the -1 default means no id was
                        // passed.
                        if (notificationId > 0) {
                            dismissNotification(notificationId)
                        }
                    }
                    .show()
        }
    }

    override fun onFlightSelected(flight: Flight) {
        // Uses the same two-pane test as onFlightsLoaded: whether the details container is present
        // in the layout.
        if (findViewById<View?>(R.id.flight_details_fragment_container) != null) {
            flightDetailsFragment = FlightDetailsFragment.newInstance(itineraryId, flight)
            flightDetailsFragment?.let {
                val transaction = supportFragmentManager.beginTransaction()
                transaction.replace(R.id.flight_details_fragment_container, it)
                transaction.commit()
            }
        } else {
            FlightDetailsActivity.startWithFlight(this, itineraryId, flight)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFlightsRefreshComplete(completeEvent: FlightsRefreshCompleteEvent) {
        // Events for other itineraries are ignored, so their refreshes neither stop this spinner
        // nor reload these fragments.
        if (completeEvent.itineraryId != itineraryId) {
            return
        }
        // The spinner is cleared on failure as well, but the fragments reload only after a
        // successful refresh.
        swipeRefreshView.isRefreshing = false
        if (completeEvent.isSuccessful) {
            flightsFragment?.loadFlights()
            flightDetailsFragment?.loadFlight()
        }
    }

    override fun onResume() {
        super.onResume()
        firebaseManager.sendAnalyticsEvent(R.string.ga_event_category_screen_view,
                R.string.ga_flights_activity_name, null)
    }

    private fun refreshFlights(showError: Boolean = false) {
        // When offline the service is never started, so no completion event will arrive to clear
        // the spinner; it is cleared here instead.
        if (!NetworkMonitor.isConnected()) {
            swipeRefreshView.isRefreshing = false
            if (showError) Toast.makeText(this, R.string.error_network, Toast.LENGTH_SHORT).show()
            return
        }

        serviceStarter.startFlightsRefresh(itineraryId, false)
    }

    companion object {

        fun start(context: Context, itineraryId: Long, dailyId: Long? = null) {
            val intent = Intent(context, FlightsActivity::class.java)
            // With a null dailyId no extra is put, so onCreate falls back to -1.
            dailyId?.let { intent.putExtra("DAILY_ID_EXTRA_KEY", it) }
            BaseActivity.putItineraryId(intent, itineraryId)
            context.startActivity(intent)
        }
    }
}
