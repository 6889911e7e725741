/*
 * Shows one flight's details: airports, dates, times, duration, day change, terminals, gates, the
 * last update time and a map image. newInstance packs the itinerary id and flight into arguments,
 * and onCreateView reads them back, shares the flight with the activity-scoped view model and
 * calls populateViews. populateViews fills every view from the current flight and starts
 * background reads for the itinerary update time and the map asset. loadFlight re-reads the flight
 * from the activity's local database and calls populateViews again. Every Rx subscription goes
 * into one CompositeDisposable, which is cleared when the view is destroyed.
 */
package galsatia.pgs.com.galsatia.features.flights.view.details

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.galsatia.apps.redmountain.R
import dagger.android.support.DaggerFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Hours
import org.joda.time.Minutes
import app.database.DatabaseManager
import app.flights.di.FlightViewModel
import app.flights.format.FlightTextFormatter
import galsatia.pgs.com.galsatia.features.flights.model.database.Flight
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import app.rx2.ErrorLoggingSingleObserver
import galsatia.pgs.com.galsatia.utils.ui.LastUpdateView

class FlightDetailsFragment: DaggerFragment() {

    companion object Factory {

        /**
         * Builds the fragment with its two inputs stored in the arguments bundle, so they survive
         * the fragment being recreated by the system.
         */
        fun newInstance(itineraryId: Long,
                        flight: Flight): FlightDetailsFragment {

            val fragment = FlightDetailsFragment()

            val bundle = Bundle()
            // These key strings must match the ones read in onCreateView, or the fragment takes
            // its early-return path and shows an empty layout.
            bundle.putLong("ITINERARY_ID_BUNDLE_KEY", itineraryId)
            bundle.putParcelable("FLIGHT_PARCELABLE_BUNDLE_KEY", flight)
            fragment.arguments = bundle

            return fragment
        }
    }

    /**
     * Assigned in onCreateView before populateViews runs; every view lookup in populateViews goes
     * through it.
     */
    private lateinit var fragmentView: View
    /**
     * Must be assigned before onCreateView reaches populateViews, which reads the itinerary and
     * asset DAOs from it; reading it unassigned throws an UninitializedPropertyAccessException.
     */
    lateinit var db: DatabaseManager

    /**
     * Starts as the flight from the arguments and is replaced by each result of loadFlight;
     * populateViews always renders this field.
     */
    private var flight: Flight? = null
    private var itineraryId: Long? = null

    /**
     * Scoped to the host activity, so the flight stored on it here is visible to the activity and
     * to other fragments of that activity.
     */
    private val viewModel: FlightViewModel by activityViewModels()
    private lateinit var mapImageView: ImageView

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = layoutInflater.inflate(R.layout.fragment_flight_details, container, false)
        fragmentView = view

        mapImageView = view.findViewById(R.id.flight_details_map_image_view)

        // The flight is also pushed into the shared view model, even when it is null.
        flight = arguments?.getParcelable("FLIGHT_PARCELABLE_BUNDLE_KEY")
        viewModel.flight = flight

        // Bundle.getLong returns 0 for a missing key, so this is null only when the fragment has
        // no arguments bundle at all.
        itineraryId = arguments?.getLong("ITINERARY_ID_BUNDLE_KEY")

        // Local copies let the null check below smart-cast values that are otherwise mutable
        // properties.
        val flight = this.flight
        val itineraryId = this.itineraryId

        // When either input is missing, the error is logged and the bare inflated layout is
        // returned, without populating views or sending analytics.
        if (flight == null || itineraryId == null) {
            LogUtils.logThrowable(Exception("Required parameters are null"))
            return fragmentView
        }

        populateViews()

        // A null saved state means first creation, so the "details opened" event is not sent again
        // after a configuration change or process restore.
        if (savedInstanceState == null) {
            (activity as? FlightDetailsActivity)?.run {
                firebaseManager.sendAnalyticsEvent(
                        R.string.ga_event_category_flights,
                        R.string.ga_event_action_flight_details_opened,
                        { "${this?.getRefNumberPrefix()}, ${this@FlightDetailsFragment.flight!!.getFlightCode()}" },
                        this@FlightDetailsFragment.flight!!.id.toLong())
            }
        }

        return view
    }

    /**
     * Holds the itinerary, asset and flight subscriptions so that all of them can be dropped
     * together when the view goes away.
     */
    private val disposables = CompositeDisposable()

    override fun onDestroyView() {
        // clear disposes the current subscriptions but keeps the container usable, so a recreated
        // view can add new ones to the same instance.
        disposables.clear()
        super.onDestroyView()
    }

    /**
     * Does nothing and returns null when the host is not a FlightDetailsActivity; otherwise the
     * query runs on the io scheduler and the result is delivered on the main thread.
     */
    fun loadFlight() = (activity as? FlightDetailsActivity)?.let {
         it.localDatabase.flightDao.observeFlight(flight!!.id)
                 .subscribeOn(Schedulers.io())
                 .observeOn(AndroidSchedulers.mainThread())
                 .subscribe(object: ErrorLoggingSingleObserver<Flight>() {
                     // Replaces the stored flight and redraws every view from it, which also
                     // starts new itinerary and map reads.
                     override fun onSuccess(flight: Flight) {
                         this@FlightDetailsFragment.flight = flight
                         populateViews()
                     }

                     // Registering here lets onDestroyView cancel a read that is still pending.
                     override fun onSubscribe(disposable: Disposable) {
                         disposables.add(disposable)
                     }
                 })
    }

    @SuppressLint("SetTextI18n", "RestrictedApi")
    private fun populateViews() {

        // The airport offsets are hours as doubles, so half-hour zones work: an offset of 5.5
        // gives 5.5 × 3600000 = 19800000 ms.
        val millisInHour = 3600000.0
        val departureTimeZone = DateTimeZone.forOffsetMillis((flight!!.departureAirportTimeOffset * millisInHour).toInt())
        val arrivalTimeZone = DateTimeZone.forOffsetMillis((flight!!.arrivalAirportTimeOffset * millisInHour).toInt())

        // Each scheduled timestamp is shown in its own airport's local time, which drives the
        // dates and the day-of-year comparison further down.
        val flightDepartureTime = DateTime(flight!!.departureScheduledTimestamp, departureTimeZone)
        val flightArrivalTime = DateTime(flight!!.arrivalScheduledTimestamp, arrivalTimeZone)

        // The estimated arrival (the scheduled one when no estimate exists) is used only to decide
        // whether the header looks active.
        val flightArrivalEstimatedTime = if (flight!!.arrivalEstimatedTimestamp == 0L) flightArrivalTime
                else DateTime(flight!!.arrivalEstimatedTimestamp, arrivalTimeZone)

        // The duration uses scheduled times only; estimated times do not change it.
        val duration = Minutes.minutesBetween(flightDepartureTime, flightArrivalTime)

        // With 1565 minutes: days = 1, hours = 26 − 24 = 2, minutes = 1565 − 26 × 60 = 5, giving
        // "1d 2h 5m".
        val flightTimeDays = duration.toStandardDays().days
        val flightTimeHours = duration.toStandardHours().hours - (flightTimeDays * 24)
        val flightTimeMinutes = duration.minutes - (duration.toStandardHours().hours * 60)

        val departureAirportCodeTextView: TextView = fragmentView.findViewById(R.id.flight_details_departure_airport_code_text_view)
        val arrivalAirportCodeTextView: TextView = fragmentView.findViewById(R.id.flight_details_arrival_airport_code_text_view)
        departureAirportCodeTextView.text = flight!!.departureAirportCode
        arrivalAirportCodeTextView.text = flight!!.arrivalAirportCode

        val departureDateTextView: TextView = fragmentView.findViewById(R.id.flight_details_departure_date_text_view)
        val arrivalDateTextView: TextView = fragmentView.findViewById(R.id.flight_details_arrival_date_text_view)
        departureDateTextView.text = flightDepartureTime.toString(org.joda.time.format.DateTimeFormat.mediumDate())
        arrivalDateTextView.text = flightArrivalTime.toString(org.joda.time.format.DateTimeFormat.mediumDate())

        val flightTimeTextView: TextView = fragmentView.findViewById(R.id.flight_details_flight_time_text_view)
        // Leading zero units are dropped: 45 minutes shows as "45m", and 2h 5m omits the day part.
        when {
            flightTimeDays > 0 ->
                flightTimeTextView.text = "${flightTimeDays}d ${flightTimeHours}h ${flightTimeMinutes}m"
            flightTimeHours > 0 ->
                flightTimeTextView.text = "${flightTimeHours}h ${flightTimeMinutes}m"
            else ->
                flightTimeTextView.text = "${flightTimeMinutes}m"
        }

        val departureAirportNameTextView: TextView = fragmentView.findViewById(R.id.flight_details_departure_airport_name_text_view)
        val arrivalAirportNameTextView: TextView = fragmentView.findViewById(R.id.flight_details_arrival_airport_name_text_view)
        departureAirportNameTextView.text = flight!!.departureAirportName
        arrivalAirportNameTextView.text = flight!!.arrivalAirportName

        val departureScheduledTimeTextView: TextView = fragmentView.findViewById(R.id.flight_details_departure_scheduled_time_text_view)
        val arrivalScheduledTimeTextView: TextView = fragmentView.findViewById(R.id.flight_details_arrival_scheduled_time_text_view)

        // The scheduled time and its am/pm suffix come separately from the formatter and go into
        // separate text views.
        val formattedArrivalTime = FlightTextFormatter.formatArrivalTime(requireContext(), flight!!)
        val formattedDepartureTime = FlightTextFormatter.formatDepartureTime(requireContext(), flight!!)

        arrivalScheduledTimeTextView.text = formattedArrivalTime.time
        departureScheduledTimeTextView.text = formattedDepartureTime.time

        val departureAmPmTextView = fragmentView.findViewById<TextView>(R.id.flights_details_departure_scheduled_am_pm_text)
        val arrivalAmPmTextView = fragmentView.findViewById<TextView>(R.id.flights_details_arrival_scheduled_am_pm_text)
        departureAmPmTextView.text = formattedDepartureTime.suffix
        arrivalAmPmTextView.text = formattedArrivalTime.suffix

        val formattedDeparture = FlightTextFormatter.formatDeparture(requireContext(), flight!!)

        val departureEstimatedTimeView = fragmentView.findViewById<View>(R.id.flight_details_departure_estimated_time_view)

        // Flight is not on time. Show actual departure time
        if (formattedDeparture.prefix == null) {
            // A null prefix hides the whole estimated departure row.
            departureEstimatedTimeView.visibility = View.GONE
        } else if (formattedDeparture.prefix == requireContext().getString(R.string.flights_canceled_text)) {
            // Cancellation is detected by comparing the prefix with the localized canceled string,
            // so the formatter must return exactly that resource text.
            departureEstimatedTimeView.visibility = View.GONE
            val canceledTextView = fragmentView.findViewById<TextView>(R.id.flights_details_flight_canceled_text_view)
            canceledTextView.visibility = View.VISIBLE
        } else {
            // Any other prefix shows the estimated row with the formatter's prefix, time and
            // suffix.
            departureEstimatedTimeView.visibility = View.VISIBLE
            val departureEstimatedTimeTextView = fragmentView.findViewById<TextView>(R.id.flight_details_departure_estimated_time_text_view)
            departureEstimatedTimeTextView.text = formattedDeparture.time

            val departurePrefixTextView = fragmentView.findViewById<TextView>(R.id.flights_details_departure_prefix_text)
            departurePrefixTextView.text = formattedDeparture.prefix

            val departureEstimatedAmPmTextView = fragmentView.findViewById<TextView>(R.id.flights_details_departure_estimated_am_pm_text)
            departureEstimatedAmPmTextView.text = formattedDeparture.suffix
        }

        val formattedArrival = FlightTextFormatter.formatArrival(requireContext(), flight!!)

        val arrivalEstimatedTimeView = fragmentView.findViewById<View>(R.id.flight_details_arrival_estimated_time_view)

        // Flight is not on time. Show actual arrvial time
        if (formattedArrival.prefix == null) {
            // Arrival follows the same three cases as departure and shares the same canceled label
            // view.
            arrivalEstimatedTimeView.visibility = View.GONE
        } else if (formattedArrival.prefix == requireContext().getString(R.string.flights_canceled_text)) {
            arrivalEstimatedTimeView.visibility = View.GONE
            val canceledTextView = fragmentView.findViewById<TextView>(R.id.flights_details_flight_canceled_text_view)
            canceledTextView.visibility = View.VISIBLE
        } else {
            arrivalEstimatedTimeView.visibility = View.VISIBLE
            val arrivalEstimatedTimeTextView = fragmentView.findViewById<TextView>(R.id.flight_details_arrival_estimated_time_text_view)
            arrivalEstimatedTimeTextView.text = formattedArrival.time

            val arrivalPrefixTextView = fragmentView.findViewById<TextView>(R.id.flights_details_arrival_prefix_text)
            arrivalPrefixTextView.text = formattedArrival.prefix

            val arrivalEstimatedAmPmTextView = fragmentView.findViewById<TextView>(R.id.flights_details_arrival_estimated_am_pm_text)
            arrivalEstimatedAmPmTextView.text = formattedArrival.suffix
        }

        // The arrival view shows the "+N days" text; the departure view is only hidden or shown as
        // a spacer that keeps the two sides aligned.
        val xtraDaysCountTextView: TextView = fragmentView.findViewById(R.id.flight_details_arrival_days_count)
        val daysCountSeparatorTextView: TextView = fragmentView.findViewById(R.id.flight_details_departure_days_count)

        // Compares local calendar days at each airport. Same day gives 0. Across New Year the
        // departure year's length is added: departing on day 365 of a 365-day year and arriving on
        // day 1 gives (1 + 365) − 365 = 1.
        val daysCount = when {
            flightDepartureTime.dayOfYear != flightArrivalTime.dayOfYear -> when {
                flightArrivalTime.dayOfYear > flightDepartureTime.dayOfYear ->
                    flightArrivalTime.dayOfYear().get() - flightDepartureTime.dayOfYear().get()
                else ->
                    (flightArrivalTime.dayOfYear().get() + flightDepartureTime.dayOfYear().maximumValue) - flightDepartureTime.dayOfYear().get()
            }
            else -> flightArrivalTime.dayOfYear().get() - flightDepartureTime.dayOfYear().get()
        }

        // INVISIBLE, not GONE, keeps the departure spacer's space while the arrival count is
        // shown.
        if (daysCount > 0) {
            xtraDaysCountTextView.text = resources.getQuantityString(R.plurals.flight_details_flight_time_days_count, daysCount, daysCount)
            xtraDaysCountTextView.visibility = View.VISIBLE

            daysCountSeparatorTextView.visibility = View.INVISIBLE
        } else {
            xtraDaysCountTextView.visibility = View.GONE
            daysCountSeparatorTextView.visibility = View.GONE
        }

        val flightNumberTextView: TextView = fragmentView.findViewById(R.id.flight_details_flight_number_text_view)
        // The airline code is placed in a string template before the flight number is concatenated
        // onto it.
        flightNumberTextView.text = "${flight!!.airlineCode}" + flight!!.flightNumber

        val airlineNameTextView: TextView = fragmentView.findViewById(R.id.flight_details_airline_name_text_view)
        airlineNameTextView.text = flight!!.airlineName

        val departureAirportCodeBottomTextView: TextView = fragmentView.findViewById(R.id.flight_details_departure_airport_code_bottom_text_view)
        departureAirportCodeBottomTextView.text = flight!!.departureAirportCode

        val arrivalAirportCodeBottomTextView: TextView = fragmentView.findViewById(R.id.flight_details_arrival_airport_code_bottom_text_view)
        arrivalAirportCodeBottomTextView.text = flight!!.arrivalAirportCode

        // A terminal or gate is written only when it is non-empty and not "TBA"; otherwise the
        // view keeps whatever text it already had.
        if (!flight!!.departureTerminal.isNullOrEmpty() && flight!!.departureTerminal != "TBA") {
            val departureTerminalTextView: TextView = fragmentView.findViewById(R.id.flight_details_departure_terminal_text_view)
            departureTerminalTextView.text = flight!!.departureTerminal
        }

        if (!flight!!.arrivalTerminal.isNullOrEmpty() && flight!!.arrivalTerminal != "TBA") {
            val arrivalTerminalTextView: TextView = fragmentView.findViewById(R.id.flight_details_arrival_terminal_text_view)
            arrivalTerminalTextView.text = flight!!.arrivalTerminal
        }

        if (!flight!!.departureGate.isNullOrEmpty() && flight!!.departureGate != "TBA") {
            val departureGateTextView: TextView = fragmentView.findViewById(R.id.flight_details_departure_gate_text_view)
            departureGateTextView.text = flight!!.departureGate
        }

        if (!flight!!.arrivalGate.isNullOrEmpty() && flight!!.arrivalGate != "TBA") {
            val arrivalGateTextView: TextView = fragmentView.findViewById(R.id.flight_details_arrival_gate_text_view)
            arrivalGateTextView.text = flight!!.arrivalGate
        }

        val lastUpdateView: LastUpdateView = fragmentView.findViewById(R.id.flight_details_last_update_view)
        // Reads the itinerary on the io scheduler just to show its flights update date; this runs
        // again on every call to populateViews.
        db.itineraryDao.getById(itineraryId!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ErrorLoggingSingleObserver<Itinerary>() {
                    override fun onSuccess(itinerary: Itinerary) {
                        lastUpdateView.setLastUpdate(itinerary.flightsUpdateDate)
                    }

                    override fun onSubscribe(disposable: Disposable) {
                        disposables.add(disposable)
                    }
                })

        // hoursBetween truncates toward zero and turns negative once departure has passed, so a
        // flight that has already left still meets the 48-hour limit.
        val timeTillDeparture = Hours.hoursBetween(DateTime.now(), flightDepartureTime).hours

        val flightDetailsTopView: View = fragmentView.findViewById(R.id.flight_details_top_view)
        val planeImageView: AppCompatImageView = fragmentView.findViewById(R.id.flight_details_plane_image_view)

        // The header is drawn as active while the estimated arrival is in the future and departure
        // is at most 48 hours away; for example, 30 hours before departure it is active, and after
        // landing it is inactive.
        if (DateTime.now().millis < flightArrivalEstimatedTime.millis &&
                timeTillDeparture <= 48) {

            // Set active colors
            flightDetailsTopView.setBackgroundColor(
                    ContextCompat.getColor(requireContext(), R.color.accent_color))
            arrivalAirportCodeTextView.setTextColor(
                    ContextCompat.getColor(requireContext(), android.R.color.white))
            departureAirportCodeTextView.setTextColor(
                    ContextCompat.getColor(requireContext(), android.R.color.white))
            arrivalDateTextView.setTextColor(
                    ContextCompat.getColor(requireContext(), android.R.color.white))
            departureDateTextView.setTextColor(
                    ContextCompat.getColor(requireContext(), android.R.color.white))
            arrivalAirportNameTextView.setTextColor(
                    ContextCompat.getColor(requireContext(), android.R.color.white))
            departureAirportNameTextView.setTextColor(
                    ContextCompat.getColor(requireContext(), android.R.color.white))
            planeImageView.setImageResource(R.drawable.ic_flights_plane_with_lines_white)
        } else {

            // Set inactive colors
            flightDetailsTopView.setBackgroundColor(
                    ContextCompat.getColor(requireContext(), R.color.flight_details_top_view_inactive_background_color))
            arrivalAirportCodeTextView.setTextColor(
                    ContextCompat.getColor(requireContext(), android.R.color.black))
            departureAirportCodeTextView.setTextColor(
                    ContextCompat.getColor(requireContext(), android.R.color.black))
            arrivalDateTextView.setTextColor(
                    ContextCompat.getColor(requireContext(), android.R.color.black))
            departureDateTextView.setTextColor(
                    ContextCompat.getColor(requireContext(), android.R.color.black))
            arrivalAirportNameTextView.setTextColor(
                    ContextCompat.getColor(requireContext(), android.R.color.black))
            departureAirportNameTextView.setTextColor(
                    ContextCompat.getColor(requireContext(), android.R.color.black))
            planeImageView.setImageResource(R.drawable.ic_flights_plane_with_lines_black)
        }

        // A map is loaded only when the flight has a map asset id; otherwise the map view keeps
        // its layout visibility.
        flight?.let {
            it.mapAssetId?.let {
                // Looks up the asset row off the main thread to find where its image file is
                // stored locally.
                disposables.add(db.assetDao.getAssetSingle(it)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            val path = it.localPath
                            // A missing or empty local path hides the map instead of loading
                            // nothing.
                            if (!path.isNullOrEmpty()) {
                                mapImageView.visibility = View.VISIBLE

                                // Skipping the memory cache makes each load read from Glide's disk
                                // cache or the file itself.
                                var options = RequestOptions()
                                        .fitCenter()
                                        .dontAnimate()
                                        .priority(Priority.IMMEDIATE)
                                        .skipMemoryCache(true)

                                // The map's last update value becomes part of Glide's cache key,
                                // so a new value forces a fresh decode instead of reusing an older
                                // cached image of the same file.
                                options = options.signature(ObjectKey(flight!!.mapLastUpdate))

                                // Glide is tied to the context's lifecycle and loads the file
                                // straight into the map view.
                                Glide.with(requireContext())
                                        .load(File(path))
                                        .apply(options)
                                        .into(mapImageView)
                            } else {
                                mapImageView.visibility = View.GONE
                            }
                        }, { /* Errors while loading the map asset are ignored */ }))
            }
        }
    }
}
