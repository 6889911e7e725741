/*
 * An RxJava Function that packs a combined triple into a MainViewModel.LoadItineraryData and adds
 * the ItineraryData given at construction. The triple's parts pass through in order: the
 * menu-button list paired with its flag, the carousel itineraries, then the last Boolean.
 */
package galsatia.pgs.com.galsatia.features.home.view

import app.inject.repository.ItineraryData
import io.reactivex.functions.Function
import galsatia.pgs.com.galsatia.components.repository.model.nesting.CarouselItinerary
import galsatia.pgs.com.galsatia.model.MenuButton

class ItineraryDataCombiner(val itineraryData: ItineraryData) : Function<Triple<Pair<List<MenuButton>, Boolean>, List<CarouselItinerary>, Boolean>, MainViewModel.LoadItineraryData> {
    override fun apply(t: Triple<Pair<List<MenuButton>, Boolean>, List<CarouselItinerary>, Boolean>): MainViewModel.LoadItineraryData {
        return MainViewModel.LoadItineraryData(
            itineraryData,
            t.first,
            t.second,
            t.third
        )
    }
}
