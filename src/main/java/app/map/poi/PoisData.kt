/*
 * Groups what loadPois receives for one itinerary: points of interest with assets, candidate
 * locations, stored location and icon selections, and the distance unit.
 */
package app.map.poi

import app.map.data.PoiWithAsset
import galsatia.pgs.com.galsatia.model.location.Location
import galsatia.pgs.com.galsatia.utils.DistanceUnit

data class PoisData(
    val poisWithAssets: List<PoiWithAsset>,
    val locations: List<Location>,
    val dailyLocationId: Int?,
    val selectedPoiIconIds: List<Int>?,
    val selectedLocationId: Int?,
    val distanceUnit: DistanceUnit
)
