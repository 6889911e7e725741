/*
 * Maps a PointOfInterests into a PoiDetailItem, filling gaps with defaults.
 */
package app.map.data

import com.mapbox.mapboxsdk.geometry.LatLng
import galsatia.pgs.com.galsatia.features.maps.model.MapDetailItem
import galsatia.pgs.com.galsatia.model.assets.Asset
import galsatia.pgs.com.galsatia.model.location.PointOfInterests

/**
 * Null fallbacks: a missing infoLabel becomes "", a missing iconId becomes -1 and a missing
 * iconLabel becomes "Other". The id is widened to Long.
 */
fun PointOfInterests.toItem(asset: Asset?, distance: Double?): MapDetailItem.PoiDetailItem {
    return MapDetailItem.PoiDetailItem(
        id = id.toLong(),
        name = infoLabel ?: "",
        // Only a POI with a latitude gets a location
        location = latitude?.let { LatLng(it, longitude) },
        description = longDescription,
        iconId = iconId?.toInt() ?: -1,
        label = iconLabel ?: "Other",
        asset = asset,
        distance = distance,
        webpageUrl = webpageUrl,
        fileUrl = fileUrl
    )
}
