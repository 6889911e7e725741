/*
 * Shows one flight's details on a swipe-to-refresh screen. The flight comes either as a parcel in
 * the launch intent or as an id that is then read from the local flight database. onCreate can
 * switch the selected itinerary first; of the three launchers below, only createPendingIntent asks
 * for that. Then loadFlight fills the flight field, and setupContent sets the title, attaches the
 * details fragment and, on first creation, shows any notification text in a dialog. A pull to
 * refresh starts a background flights refresh, and the matching FlightsRefreshCompleteEvent stops
 * the spinner and reloads the fragment.
 */
package galsatia.pgs.com.galsatia.features.flights.view.details

import android.app.AlertDialog
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Parcelable
import android.widget.Toast
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import app.network.connectivity.NetworkMonitor
import app.inject.services.DownloadServiceStarter
import app.flights.refresh.FlightsRefreshCompleteEvent
import app.flight.notification.events.FlightNotificationData
import app.rx2.ErrorLoggingSingleObserver
import com.galsatia.apps.redmountain.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository
import galsatia.pgs.com.galsatia.features.flights.model.database.Flight
import galsatia.pgs.com.galsatia.features.home.view.MainActivity
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class FlightDetailsActivity : BaseActivity() {
    @Inject lateinit var galsatiaRepository: GalsatiaRepository
    @Inject lateinit var serviceStarter: DownloadServiceStarter

    /**
     * Set by loadFlight or loadFlightById before setupContent runs; until then it is
     * uninitialised, which is why the refresh analytics label checks isInitialized.
     */
    private lateinit var flight: Flight
    private lateinit var swipeRefreshView: SwipeRefreshLayout
    /**
     * Held so refresh completions can reload the fragment; after recreation it is looked up again
     * from the fragment manager, and it stays null if the flight never loaded.
     */
    private var fragment: FlightDetailsFragment? = null
    /**
     * Collects the itinerary switch and the flight query so onDestroy can cancel whichever is
     * still pending.
     */
    private val disposables = CompositeDisposable()

    /**
     * Selects the given itinerary on an io thread and, once that is done, loads the flight on the
     * main thread; on failure it only shows a toast, so no content is set up.
     */
    private fun switchItineraryAndLoad(itineraryId: Long, savedInstanceState: Bundle?): Boolean {
        return disposables.add(
                galsatiaRepository
                        .selectItinerary(itineraryId, null, false)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                {
                                    loadFlight(savedInstanceState)
                                },
                                {
                                    Toast.makeText(this, R.string.error_itinerary_switch, Toast.LENGTH_SHORT).show()
                                }
                        ))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flight_details)
        // Tablets may rotate freely, while phones stay in portrait or reversed portrait as the
        // sensor decides.
        if (resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }

        // get the views
        swipeRefreshView = this.findViewById(R.id.flight_details_swipe_refresh)

        // make pretty
        swipeRefreshView.setColorSchemeResources(R.color.accent_color)

        // handle refresh events
        swipeRefreshView.setOnRefreshListener {
            // Starts the refresh before logging the manual-refresh analytics event.
            refreshFlight()
            firebaseManager.sendAnalyticsEvent(
                    R.string.ga_event_category_refresh,
                    R.string.ga_event_action_refresh_flight_manual,
                    {
                        "${this?.refNumberPrefix}, ${if (this@FlightDetailsActivity::flight.isInitialized) flight.flightCode else ""}"
                    })
        }

        // if we're loading a specific flight, switch the itinerary first when requested
        val itineraryId = intent.getLongExtra("EXTRA_INTENT_ID", -1)
        // The switch happens only with a positive itinerary id and the switch flag set; otherwise
        // the flight loads right away.
        if (itineraryId > 0 && intent.getBooleanExtra("SHOULD_SWITCH_ITINERARY_EXTRA_KEY", false)) {
            switchItineraryAndLoad(itineraryId, savedInstanceState)
        } else {
            loadFlight(savedInstanceState)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops pending database callbacks from touching this activity's views after it
        // is destroyed.
        disposables.dispose()
    }

    /**
     * Events for other itineraries are ignored. The spinner stops on any result for this
     * itinerary, but the fragment reloads only on success.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFlightsRefreshComplete(event: FlightsRefreshCompleteEvent) {
        // Only care about our itinerary
        if (event.itineraryId != itineraryId) {
            return
        }

        swipeRefreshView.isRefreshing = false
        if (event.isSuccessful) {
            fragment?.loadFlight()
        }
    }

    override fun onResume() {
        super.onResume()
        firebaseManager.sendAnalyticsEvent(R.string.ga_event_category_screen_view, R.string.ga_flight_details_activity_name, null)
    }

    private fun setupContent(savedInstanceState: Bundle?) {
        title = "${flight.departureCityName} - ${flight.arrivalCityName}"
        // After a configuration change the fragment already sits in the container, so it is
        // recovered instead of recreated.
        fragment = fragment ?: supportFragmentManager.findFragmentById(R.id.flight_details_fragment_container) as? FlightDetailsFragment

        // Only on first creation is a new fragment added and the notification dialog shown, so
        // rotating neither stacks fragments nor repeats the dialog; a finishing activity skips
        // both.
        if (savedInstanceState == null && !isFinishing) {
            fragment = FlightDetailsFragment.Factory.newInstance(itineraryId, flight)

            // put our fragment in there
            fragment?.let { frag ->
                supportFragmentManager.beginTransaction()
                        .replace(R.id.flight_details_fragment_container, frag).commit()
            }

            // Present only when a launcher passed notification text; null or empty text shows no
            // dialog.
            val notificationText = intent.getStringExtra(FLIGHT_NOTIFICATION_TEXT_EXTRA_KEY)
            if (notificationText != null && notificationText.isNotEmpty()) {
                AlertDialog.Builder(this)
                        .setTitle(getString(R.string.notification_dialog_title))
                        .setMessage(notificationText)
                        .setNeutralButton(R.string.dismiss) { _, _ ->
                            val notificationId = intent.getLongExtra(FLIGHT_NOTIFICATION_ID_EXTRA_KEY, -1)
                            // -1 is the default when no notification id was stored, so only a
                            // positive id is dismissed.
                            if (notificationId > 0) {
                                dismissNotification(notificationId)
                            }
                        }
                        .show()
            }
        }
    }

    private fun loadFlightById(flightId: Int, savedInstanceState: Bundle?) {
        // Reads the flight on an io thread and sets up content on the main thread.
        localDatabase.flightDao.observeFlight(flightId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        object : ErrorLoggingSingleObserver<Flight>() {
                            override fun onSuccess(loadedFlight: Flight) {
                                flight = loadedFlight
                                setupContent(savedInstanceState)
                            }

                            override fun onError(e: Throwable) {
                                LogUtils.logThrowable(Exception("Couldn't get flight for flight details"))
                                super.onError(e)
                            }

                            // Registering the subscription here lets onDestroy cancel a query that
                            // is still running.
                            override fun onSubscribe(d: Disposable) {
                                disposables.add(d)
                            }
                        }
                )
    }

    private fun loadFlight(savedInstanceState: Bundle?) {
        // A flight passed as a parcel wins over a flight id, so startWithFlight launches need no
        // database read.
        val extrasFlight: Flight? = intent.getParcelableExtra(FLIGHT_EXTRA_KEY)
        if (extrasFlight != null) {
            flight = extrasFlight
            setupContent(savedInstanceState)
        } else {
            val flightId: Int = intent.getIntExtra(FLIGHT_ID_EXTRA_KEY, -1)
            // -1 means no id extra was set; the error is logged and the screen gets no content.
            if (flightId == -1) {
                LogUtils.logThrowable(Exception("No flight passed to activity"))
                return
            }

            loadFlightById(flightId, savedInstanceState)
        }
    }

    private fun refreshFlight() {
        // With no connection no refresh starts, so no completion event will arrive and the spinner
        // is stopped here.
        if (!NetworkMonitor.isConnected()) {
            swipeRefreshView.isRefreshing = false
            Toast.makeText(this, R.string.error_network, Toast.LENGTH_SHORT).show()
        } else {
            // The spinner keeps turning until onFlightsRefreshComplete receives the event for this
            // itinerary.
            serviceStarter.startFlightsRefresh(itineraryId, false)
        }
    }

    companion object {
        private const val FLIGHT_ID_EXTRA_KEY = "FLIGHT_ID_EXTRA_KEY"
        private const val FLIGHT_EXTRA_KEY = "FLIGHT_EXTRA_KEY"
        private const val FLIGHT_NOTIFICATION_TEXT_EXTRA_KEY = "FLIGHT_NOTIFICATION_TEXT_EXTRA_KEY"
        private const val FLIGHT_NOTIFICATION_ID_EXTRA_KEY = "FLIGHT_NOTIFICATION_ID_EXTRA_KEY"
        private const val SHOULD_SWITCH_ITINERARY_EXTRA_KEY = "SHOULD_SWITCH_ITINERARY_EXTRA_KEY"

        /**
         * Opens details for a flight already in memory, passed as a parcel together with its
         * itinerary id.
         */
        fun startWithFlight(context: Context, itineraryId: Long, flight: Flight) {
            val intent = Intent(context, FlightDetailsActivity::class.java)
            BaseActivity.putItineraryId(intent, itineraryId)
            intent.putExtra(FLIGHT_EXTRA_KEY, flight as Parcelable)
            context.startActivity(intent)
        }

        /**
         * Opens details from ids only, so the flight is read from the database; notification text
         * and id are added only when given, the id widened to Long to match the getLongExtra read
         * in setupContent.
         */
        fun startFromIds(context: Context, itineraryId: Long, flightId: Int,
                         flightNotificationText: String? = null, flightNotificationId: Int? = null) {
            val intent = Intent(context, FlightDetailsActivity::class.java)
            BaseActivity.putItineraryId(intent, itineraryId)
            if (flightNotificationText != null) {
                intent.putExtra(FLIGHT_NOTIFICATION_TEXT_EXTRA_KEY, flightNotificationText)
            }
            if (flightNotificationId != null) {
                intent.putExtra(FLIGHT_NOTIFICATION_ID_EXTRA_KEY, flightNotificationId.toLong())
            }
            intent.putExtra(FLIGHT_ID_EXTRA_KEY, flightId)
            context.startActivity(intent)
        }

        /**
         * Builds the intent for a notification tap, carrying flight id, notification text and id,
         * the itinerary switch flag and the itinerary id.
         */
        fun createPendingIntent(context: Context, data: FlightNotificationData): PendingIntent {
            val intent = Intent(context, FlightDetailsActivity::class.java)
            intent.putExtra(FLIGHT_ID_EXTRA_KEY, data.flightId)
            intent.putExtra(FLIGHT_NOTIFICATION_TEXT_EXTRA_KEY, data.notificationText)
            intent.putExtra(FLIGHT_NOTIFICATION_ID_EXTRA_KEY, data.notificationId)
            intent.putExtra(SHOULD_SWITCH_ITINERARY_EXTRA_KEY, true)
            BaseActivity.putItineraryId(intent, data.itineraryId)

            // The task stack puts MainActivity under the details screen, so Back from details
            // lands on the main screen with that itinerary id.
            val stackBuilder = TaskStackBuilder.create(context)
            // add main activity as the parent
            val mainIntent = Intent(context, MainActivity::class.java)
            mainIntent.putExtra("DID_AUTOOPEN", true)
            mainIntent.putExtra("EXTRA_INTENT_ID", data.itineraryId)
            stackBuilder.addNextIntent(mainIntent)
            stackBuilder.addNextIntent(intent)
            // Using the notification id as request code keeps a separate PendingIntent per
            // notification, and FLAG_UPDATE_CURRENT replaces the extras when the same id is
            // reused.
            return stackBuilder.getPendingIntent(data.notificationId.toInt(), PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }
}
