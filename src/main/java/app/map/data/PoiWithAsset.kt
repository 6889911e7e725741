/*
 * Pairs a POI with its optional asset and a non-null icon path.
 */
package app.map.data

import galsatia.pgs.com.galsatia.model.assets.Asset
import galsatia.pgs.com.galsatia.model.location.PointOfInterests

data class PoiWithAsset(
    val poi: PointOfInterests,
    val asset: Asset?,
    val iconPath: String
)
