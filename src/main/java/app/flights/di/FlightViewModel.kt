package app.flights.di

import f.q.b0
import galsatia.pgs.com.galsatia.features.flights.model.database.Flight

/*
* ViewModel holding a flight.
* */

class FlightViewModel : b0() {
    var flight: Flight? = null
}
