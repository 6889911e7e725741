/*
 * Defines a closed set of one-shot effects as a sealed hierarchy, so an exhaustive `when` can
 * handle every case without an `else`. Navigation requests form their own sealed branch, and
 * document and forecast requests are nested one level deeper. The two effects outside Navigation
 * carry a refreshed Itinerary or auto-open reference codes.
 */
package app.home.injection

import galsatia.pgs.com.galsatia.features.weather.model.forecast.ForecastForView
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.assets.Document
import galsatia.pgs.com.galsatia.model.inspirations.Inspiration

sealed class Effect {
    sealed class Navigation : Effect() {
        data class Summary(val itineraryId: Long) : Navigation()

        data class Gallery(val animate: Boolean) : Navigation()

        data class Daily(
            val animate: Boolean,
            val itinerary: Itinerary,
            val closestDay: Int
        ) : Navigation()

        /**
         * A single `is DocumentEffect` check matches all three document cases, since they share
         * this parent.
         */
        sealed class DocumentEffect : Navigation() {
            data class Documents(val category: String) : DocumentEffect()

            data class PdfDocument(val document: Document) : DocumentEffect()

            data class WebPageDocument(val document: Document) : DocumentEffect()
        }

        data class Journal(val itineraryId: Long, val closestDay: Int) : Navigation()

        data class PoiList(val itineraryId: Long) : Navigation()

        data class Map(val itinerary: Itinerary) : Navigation()

        data class Flights(val itineraryId: Long) : Navigation()

        data class Directories(val itineraryId: Long) : Navigation()

        data class Vouchers(val itineraryId: Long) : Navigation()

        data class Activities(val itineraryId: Long) : Navigation()

        /**
         * Forecast cases split by count: NoForecast holds nothing, OneLocation holds one forecast,
         * and ManyLocations holds a list plus a temperatureScale that may be null.
         */
        sealed class ForecastEffect : Navigation() {
            object NoForecast : ForecastEffect()
            data class OneLocation(val forecast: ForecastForView) : ForecastEffect()
            data class ManyLocations(val forecasts: List<ForecastForView>, val temperatureScale: String?) : ForecastEffect()
        }

        /**
         * isSeparate defaults to false, so callers that omit it get `LoadInspiration(inspiration,
         * false)`.
         */
        data class LoadInspiration(val inspiration: Inspiration, val isSeparate: Boolean = false) : Navigation()

        data class HotelInfo(val itineraryId: Long) : Navigation()

        object Dismiss : Navigation()

        data class DoNotDisturb(val itineraryId: Long) : Navigation()

        object Messaging : Navigation()

        object Back : Navigation()
    }

    data class ItineraryRefreshResult(val itinerary: Itinerary) : Effect()

    /**
     * refCode is always present, but itineraryRefCode may be null.
     */
    data class AutoOpeningEvent(val refCode: String, val itineraryRefCode: String?, val newlyLogged: Boolean) : Effect()
}
