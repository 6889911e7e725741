/*
 * Groups location items, optional POIs with assets, selected icon ids and an optional sort point.
 */
package app.map.data

import com.mapbox.mapboxsdk.geometry.LatLng
import galsatia.pgs.com.galsatia.features.maps.model.MapDetailItem

data class MapPointsData(
    val locations: List<MapDetailItem.LocationItem>,
    val poisWithAssets: List<PoiWithAsset>?,
    val selectedPoiIconIds: List<Int>?,
    val locationToSortBy: LatLng?
)
