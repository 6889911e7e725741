/*
 * Holds one day of an itinerary as a Serializable snapshot ready for display, so it can be passed
 * whole, for example to DailyFragment.newInstance. Every val is computed once from the Itinerary,
 * the Daily and the reference time when the object is built. The image, forecast, location PDF and
 * arrow mode are left at their defaults and must be set afterwards.
 */
package galsatia.pgs.com.galsatia.features.daily.model

import java.io.Serializable
import galsatia.pgs.com.galsatia.components.network.model.weather.WeatherForecast
import galsatia.pgs.com.galsatia.features.journals.view.custom.DayIndicatorView
import galsatia.pgs.com.galsatia.model.Daily
import galsatia.pgs.com.galsatia.model.DailyDocument
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.MenuButton
import galsatia.pgs.com.galsatia.model.assets.Asset
import galsatia.pgs.com.galsatia.utils.TimeMath

class DailyViewModel(
    itinerary: Itinerary,
    daily: Daily,
    referenceTime: Long,
    val nestedItineraryId: Long?
) : Serializable {


    val dailyId = daily.id

    /**
     * Stays null until something assigns it after construction; the same holds for the forecast
     * and PDF below.
     */
    var dailyImage: Asset? = null

    var weatherForecast: WeatherForecast? = null
    var locationPdf: Asset? = null

    var arrowMode = DayIndicatorView.ArrowMode.MODE_BOTH_DISABLED

    val dayNumber = daily.day

    val position: Int = daily.position

    /**
     * Requires the itinerary to have an id; a null id throws NullPointerException while the object
     * is being built.
     */
    val itineraryId: Long = itinerary.id!!

    /**
     * Requires daily.day to be non-null. The text is fixed at construction from referenceTime in
     * the itinerary's time zone and is not recomputed later.
     */
    val dateText: String = TimeMath.getDayForDaily(dayNumber!!, referenceTime, itinerary.mTimeZone)
    val headline = daily.headline
    val shortInformation = daily.shortInformation

    val location = daily.location

    val locationWebpageUrl = daily.location?.webpageUrl


    /**
     * Null collections become empty lists, and toList gives this object its own list, separate
     * from the Daily's collection.
     */
    val menu: List<MenuButton> = daily.menuButtons?.toList() ?: listOf<MenuButton>()

    val documents: List<DailyDocument> = daily.documents?.toList() ?: listOf<DailyDocument>()

}
