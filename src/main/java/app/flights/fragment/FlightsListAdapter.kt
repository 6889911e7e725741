/*
 * Binds a list of Flight rows to a RecyclerView. For each row it calls calculateTimings to decide
 * whether the row is highlighted and to get the scheduled dates, and FlightTextFormatter to build
 * the departure and arrival time texts. Colors are set in two passes: first a base scheme chosen
 * by the highlight flag, then an override on any time text that carries the estimated label.
 * Tapping a row hands its Flight to the FlightClickListener given at construction. getItemCount
 * and onBindViewHolder read flights directly, so assigning a new list needs a RecyclerView notify
 * call before rows change.
 */
package app.flights.fragment

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.flights.di.calculateTimings
import app.flights.format.FlightTextFormatter
import com.galsatia.apps.redmountain.R
import galsatia.pgs.com.galsatia.features.flights.model.database.Flight

/*
* RecyclerView adapter holding flight information.
* */

class FlightsListAdapter(var flights: List<Flight>, private val listener: FlightClickListener)
    : RecyclerView.Adapter<FlightsListAdapter.FlightViewHolder>() {

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: FlightViewHolder, position: Int) {

        // Colors are resolved from the row's context on every bind.
        val colorWhite = ContextCompat.getColor(holder.rootView.context, android.R.color.white)
        val accentCorlor = ContextCompat.getColor(holder.rootView.context, R.color.accent_color)
        val colorBlack = ContextCompat.getColor(holder.rootView.context, android.R.color.black)

        val flight = flights[position]
        val flightTimings = flight.calculateTimings()

        // Both branches set the colors of the views because holders are recycled; a row that was
        // highlighted would otherwise keep white text on a white background after rebinding.
        if (flightTimings.isFlightDepartureInLessThan48h) {
            holder.rootView.setBackgroundColor(accentCorlor)
            holder.arrivalDate.setTextColor(colorWhite)
            holder.departureDate.setTextColor(colorWhite)
            holder.departureTime.setTextColor(colorWhite)
            holder.arrivalTime.setTextColor(colorWhite)
            holder.departureTime.setTextColor(colorWhite)
            holder.planeImage.setImageResource(R.drawable.ic_flights_plane_white)
            holder.flightNumber.background = ContextCompat.getDrawable(holder.flightNumber.context, R.drawable.shape_flight_item_code_background_white)
            holder.flightNumber.setTextColor(colorBlack)
            holder.departureCity.setTextColor(colorWhite)
            holder.arrivalCity.setTextColor(colorWhite)

        } else {
            holder.rootView.setBackgroundColor(colorWhite)
            holder.arrivalDate.setTextColor(colorBlack)
            holder.departureDate.setTextColor(colorBlack)
            holder.planeImage.setImageResource(R.drawable.ic_flights_plane_black)
            holder.flightNumber.background = ContextCompat.getDrawable(holder.flightNumber.context, R.drawable.shape_flight_item_code_background_accent)
            holder.flightNumber.setTextColor(colorWhite)
            holder.departureCity.setTextColor(colorBlack)
            holder.arrivalCity.setTextColor(colorBlack)
            holder.arrivalTime.setTextColor(colorBlack)
            holder.departureTime.setTextColor(colorBlack)
        }

        // Joins only the non-empty parts with single spaces: time 10:30 with suffix PM and no
        // prefix gives "10:30 PM", and 24-hour mode with no prefix gives the time alone.
        val context = holder.departureTime.context
        val departure = FlightTextFormatter.formatDeparture(context, flight)
        when {
            departure.prefix.isNullOrEmpty() && departure.suffix.isNullOrEmpty() -> holder.departureTime.text = departure.time
            departure.prefix.isNullOrEmpty() -> holder.departureTime.text = "${departure.time} ${departure.suffix}"
            departure.suffix.isNullOrEmpty() -> holder.departureTime.text = "${departure.prefix} ${departure.time}"
            else -> holder.departureTime.text = "${departure.prefix} ${departure.time} ${departure.suffix}"
        }
        // The date always comes from the scheduled departure in the airport zone, not from the
        // time shown beside it.
        holder.departureDate.text = FlightTextFormatter.formatDate(flightTimings.departureScheduledDateTime)
        // The formatter set the prefix from this same resource, so string equality marks the
        // estimated branch. This must run after the base color block because it overrides the
        // departure time color: accent on a white row, black on an accent row.
        if (departure.prefix == context.getString(R.string.flights_estimated_text)) {
            if (!flightTimings.isFlightDepartureInLessThan48h) {
                holder.departureTime.setTextColor(accentCorlor)
            } else {
                holder.departureTime.setTextColor(colorBlack)
            }
        }

        // Same joining and estimated-label recoloring as for departure, applied to the arrival
        // views.
        val arrival = FlightTextFormatter.formatArrival(context, flight)
        when {
            arrival.prefix.isNullOrEmpty() && arrival.suffix.isNullOrEmpty() -> holder.arrivalTime.text = arrival.time
            arrival.prefix.isNullOrEmpty() -> holder.arrivalTime.text = "${arrival.time} ${arrival.suffix}"
            arrival.suffix.isNullOrEmpty() -> holder.arrivalTime.text = "${arrival.prefix} ${arrival.time}"
            else -> holder.arrivalTime.text = "${arrival.prefix} ${arrival.time} ${arrival.suffix}"
        }
        holder.arrivalDate.text = FlightTextFormatter.formatDate(flightTimings.arrivalScheduledDateTime)
        if (arrival.prefix == context.getString(R.string.flights_estimated_text)) {
            if (!flightTimings.isFlightDepartureInLessThan48h) {
                holder.arrivalTime.setTextColor(accentCorlor)
            } else {
                holder.arrivalTime.setTextColor(colorBlack)
            }
        }

        // Airline code and number are joined with no separator.
        holder.flightNumber.text = "${flight.airlineCode}${flight.flightNumber}"
        holder.arrivalCity.text = flight.arrivalCityName
        holder.departureCity.text = flight.departureCityName

        // The listener lambda captures this bind's flight and is replaced whenever the holder is
        // rebound.
        holder.rootView.setOnClickListener { listener.onFlightClick(flight) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FlightViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so layout params are read.
        val root = LayoutInflater.from(parent.context).inflate(R.layout.item_flights_list_element, parent, false)
        return FlightViewHolder(root)
    }

    override fun getItemCount(): Int {
        return flights.size
    }

    /**
     * Receives the Flight of the tapped row.
     */
    interface FlightClickListener {
        fun onFlightClick(flight: Flight)
    }

    /**
     * Looks up each view once per inflated row, so binds reuse these references instead of
     * searching the layout again.
     */
    class FlightViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootView: View = itemView.findViewById(R.id.flights_list_element_root_view)
        val planeImage: ImageView = itemView.findViewById(R.id.flights_plane_image_view)
        val flightNumber: TextView = itemView.findViewById(R.id.flights_flight_number_text_view)
        val arrivalTime: TextView = itemView.findViewById(R.id.flights_arrival_time_text_view)
        val arrivalDate: TextView = itemView.findViewById(R.id.flights_arrival_date_text_view)
        val arrivalCity: TextView = itemView.findViewById(R.id.flights_arrival_city_name_text_view)
        val departureTime: TextView = itemView.findViewById(R.id.flights_departure_time_text_view)
        val departureDate: TextView = itemView.findViewById(R.id.flights_departure_date_text_view)
        val departureCity: TextView = itemView.findViewById(R.id.flights_departure_city_name_text_view)
    }
}
