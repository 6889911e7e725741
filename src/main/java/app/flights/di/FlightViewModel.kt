/*
 * Keeps one nullable Flight in a ViewModel, outliving configuration changes.
 */
package app.flights.di

import androidx.lifecycle.ViewModel
import galsatia.pgs.com.galsatia.features.flights.model.database.Flight

/*
* ViewModel holding a flight.
* */

class FlightViewModel : ViewModel() {
    var flight: Flight? = null
}
