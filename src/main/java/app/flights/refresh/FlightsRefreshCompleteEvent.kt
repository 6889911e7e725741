package app.flights.refresh

/*
* Signals that a flights refresh for an itinerary has completed.
* */

data class FlightsRefreshCompleteEvent(val itineraryId: Long, val isSuccessful: Boolean)
