/*
 * Lists the flights of one daily id, or of an itinerary when that id is not positive, from the
 * host activity's local database, and shows the itinerary's flights update date. onCreateView
 * reads the arguments set by newInstance, sets up the views and starts loadFlights and
 * loadItinerary. Each query runs on the io scheduler, delivers on the main thread and adds its
 * disposable to a set that onDestroy disposes. Item clicks and the first loaded list go to the
 * host through FlightsFragmentListener.
 */
package app.flights.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.rx2.ErrorLoggingSingleObserver
import com.galsatia.apps.redmountain.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import galsatia.pgs.com.galsatia.features.flights.model.database.Flight
import galsatia.pgs.com.galsatia.features.flights.view.list.FlightsActivity
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.LastUpdateView

class FlightsFragment : Fragment(), FlightsListAdapter.FlightClickListener {

    /**
     * The host activity must implement this, because onAttach casts the activity to it.
     */
    interface FlightsFragmentListener {
        fun onFlightSelected(flight: Flight)
        fun onFlightsLoaded(flights: List<Flight>)
    }

    private val disposables: CompositeDisposable = CompositeDisposable()
    private lateinit var recyclerView: RecyclerView
    private lateinit var lastUpdateView: LastUpdateView
    /**
     * Kept across view recreation and null until the first query result arrives, which is how
     * onSuccess tells a first load from a refresh.
     */
    private var adapter: FlightsListAdapter? = null
    /**
     * Null only when the fragment has no arguments; a missing key reads as 0.
     */
    private var itineraryId: Long? = null
    private var listener: FlightsFragmentListener? = null

    fun loadFlights() {
        val dailyId = arguments?.getLong(DAILY_ID_BUNDLE_KEY)
        // A positive daily id picks the daily query, and 0 or a negative value falls back to the
        // itinerary: newInstance(7, 3) lists the flights of daily 3, while newInstance(7, 0) lists
        // those of itinerary 7.
        val flightsSingle = if (dailyId != null && dailyId > 0) {
            (activity as FlightsActivity).localDatabase
                .flightDao.observeFlightsByDaily(dailyId)
        } else {
            (activity as FlightsActivity).localDatabase
                .flightDao.observeFlightsByItinerary(itineraryId!!)
        }
        flightsSingle.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ErrorLoggingSingleObserver<List<Flight>>() {
                override fun onSuccess(flights: List<Flight>) {
                    // Only the first result creates the adapter and notifies the listener; later
                    // results replace the adapter's list in place.
                    if (adapter == null) {
                        adapter = FlightsListAdapter(flights, this@FlightsFragment)
                        recyclerView.adapter = adapter
                        listener?.onFlightsLoaded(flights)
                    } else {
                        adapter?.flights = flights
                        adapter?.notifyDataSetChanged()
                    }

                    // Refreshes the update date after every flights result, on top of the call
                    // made from onCreateView.
                    loadItinerary()
                }

                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }
            })
    }

    private fun loadItinerary() {
        (activity as FlightsActivity).localDatabase
            .itineraryDao.getById(itineraryId!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ErrorLoggingSingleObserver<Itinerary>() {
                override fun onSuccess(itinerary: Itinerary) {
                    lastUpdateView.setLastUpdate(itinerary.flightsUpdateDate)
                }

                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }
            })
    }

    override fun onFlightClick(flight: Flight) {
        listener?.onFlightSelected(flight)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If the host activity does not implement FlightsFragmentListener, this cast throws.
        if (context is Activity) {
            listener = activity as FlightsFragmentListener
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = inflater.inflate(R.layout.fragment_flights, container, false)
        itineraryId = arguments?.getLong(ITINERARY_ID_BUNDLE_KEY)
        // Without arguments the layout is returned unpopulated and no query starts.
        if (itineraryId == null) {
            LogUtils.logThrowable(Exception("Required parameters are null"))
            return layout
        }
        recyclerView = layout.findViewById(R.id.flights_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        lastUpdateView = layout.findViewById(R.id.flights_last_update_view)
        // recyclerView and lastUpdateView must be assigned before the queries start, because both
        // success callbacks write to them.
        loadFlights()
        loadItinerary()
        return layout
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    companion object {
        private const val DAILY_ID_BUNDLE_KEY = "DAILY_ID_BUNDLE_KEY"
        private const val ITINERARY_ID_BUNDLE_KEY = "ITINERARY_ID_BUNDLE_KEY"

        /**
         * Both ids go into the arguments, so they survive fragment recreation; a dailyId of 0 or
         * less lists the whole itinerary.
         */
        fun newInstance(itineraryId: Long, dailyId: Long): FlightsFragment {
            val fragment = FlightsFragment()
            fragment.arguments = Bundle().apply {
                putLong(ITINERARY_ID_BUNDLE_KEY, itineraryId)
                putLong(DAILY_ID_BUNDLE_KEY, dailyId)
            }
            return fragment
        }
    }
}
