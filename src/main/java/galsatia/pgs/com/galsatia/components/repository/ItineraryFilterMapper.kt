/*
 * Pairs each emitted list of days, unchanged, with the isHideDays flag of the itinerary held by
 * this mapper.
 */
package galsatia.pgs.com.galsatia.components.repository

import app.injection.summary.Day
import io.reactivex.functions.Function
import galsatia.pgs.com.galsatia.model.Itinerary

internal class ItineraryFilterMapper(private val itinerary: Itinerary) :
    Function<List<Day>, Pair<List<Day>, Boolean>> {
    override fun apply(it: List<Day>) = it to itinerary.isHideDays
}
