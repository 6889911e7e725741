/*
 * Turns POIs paired with assets into detail, list and icon items that carry the distance to the
 * user. distanceToPoi measures the distance in meters and formatDistance renders it in the chosen
 * unit; when a location is missing the distance is null or shown as a dash. The sort helpers order
 * items by how many share an icon label, then alphabetically.
 */
package app.util

import app.map.data.PoiWithAsset
import app.map.data.toItem
import app.map.poi.PoiListItem
import app.util.IconItem.PoiIconItem
import com.mapbox.mapboxsdk.geometry.LatLng
import galsatia.pgs.com.galsatia.features.maps.model.MapDetailItem.PoiDetailItem
import galsatia.pgs.com.galsatia.model.location.PointOfInterests
import galsatia.pgs.com.galsatia.utils.DistanceUnit
import java.util.Locale

/**
 * Returns null if the user location or either coordinate is missing; otherwise it returns
 * LatLng.distanceTo, which every caller here treats as meters.
 */
fun PointOfInterests.distanceToPoi(userLocation: LatLng?): Double? {
    if (userLocation == null || latitude == null || longitude == null) {
        return null
    } else {
        val epointLatLng = LatLng(latitude, longitude)
        return userLocation.distanceTo(epointLatLng)
    }
}

/**
 * Chooses a size band; for example, 2500 m in KILOMETERS gives "2.5 km". Negative input gives "",
 * and NaN matches no band, so it falls to else and also gives "". Numbers use the default locale.
 */
fun formatDistance(distanceInMeters: Double, distanceUnit: DistanceUnit): String {
    return when (distanceUnit) {
        // km/m SI unit
        DistanceUnit.KILOMETERS -> when {
            distanceInMeters < 0 -> ""
            distanceInMeters < 1 -> "<1 m"
            distanceInMeters < 1000 -> "%.0f m"
                .format(distanceInMeters)
            distanceInMeters < 10000 -> "%.1f km"
                .format(distanceInMeters / 1000.0)
            distanceInMeters < 500000 -> "%.0f km"
                .format(distanceInMeters / 1000.0)
            distanceInMeters >= 500000 -> ">500 km"
            else -> ""
        }

        // mi/ft imperial units feet -> 0.3048 meters
        DistanceUnit.MILES -> when {
            distanceInMeters < 0 -> ""
            distanceInMeters < 0.3048 -> "<1 ft" // 1 ft to meters
            distanceInMeters < 1609.344 -> "%.0f ft" // 1 mile to meters
                .format(distanceInMeters / 0.3048)
            // 16093.44 m is 10 miles and 804672.0 m is 500 miles, so these bands match the 10 km
            // and 500 km bands above.
            distanceInMeters < 16093.44 -> "%.1f mi"
                .format(distanceInMeters / 1609.344)
            distanceInMeters < 804672.0 -> "%.0f mi"
                .format(distanceInMeters / 1609.344)
            distanceInMeters >= 804672.0 -> ">500 mi"
            else -> ""
        }
    }
}

fun List<PoiWithAsset>?.toDetailItems(
    userLocation: LatLng?,
): List<PoiDetailItem> {
    // A null list maps to an empty list.
    if (this == null) return emptyList()
    return map { item ->
        val poi = item.poi
        val distanceToUserMeters = poi.distanceToPoi(userLocation)
        poi.toItem(item.asset, distanceToUserMeters)
    }
}

fun List<PoiWithAsset>.toPoiIconItems(
    selectedIconsIds: List<Int>?,
): List<PoiIconItem> {
    val iconItems = map {
        // A missing iconId becomes -1, and the selection check uses the same -1.
        val id = it.poi.iconId ?: -1
        // Null or blank labels become "Other", so those POIs are counted together.
        val label = it.poi.iconLabel.let { iconLabel ->
            if(iconLabel.isNullOrBlank()) "Other" else iconLabel
        }
        val iconPath = it.iconPath
        val selected = selectedIconsIds?.contains(it.poi.iconId ?: -1) ?: false
        PoiIconItem(id, label, iconPath, selected)
    }

    // The list is sorted before distinctBy, so label counts include every POI, and distinctBy
    // keeps the first item for each id in sorted order; for example, three "Food" POIs with id 4
    // and one "Bar" POI with id 7 give Food, then Bar.
    val iconItemsSorted = iconItems.sortByLabelCountAndThenAlphabetically()
    return iconItemsSorted.distinctBy { it.id }
}

fun List<PoiWithAsset>.toPoiListItems(
    userLocation: LatLng?,
    distanceUnit: DistanceUnit,
): List<PoiListItem> {
    return map {
        val poi = it.poi
        val iconPath = it.iconPath
        val distanceToUserMeters = poi.distanceToPoi(userLocation)

        // Resolve Labels/text values
        val id = poi.id
        val title = poi.infoLabel ?: ""
        val desc = poi.longDescription ?: ""
        val iconId = poi.iconId ?: -1
        // Only a null label becomes "Other" here; a blank label is kept.
        val iconLabel = poi.iconLabel ?: "Other"
        // The raw distance stays nullable for sorting, while the display text falls back to "—".
        val distanceToPoi = distanceToUserMeters?.let {
            formatDistance(it, distanceUnit)
        } ?: "—"

        PoiListItem(
            id = id,
            title = title,
            description = desc,
            iconId = iconId,
            iconLabel = iconLabel,
            iconPath = iconPath,
            distance = distanceToUserMeters,
            distanceBasedOnUnit = distanceToPoi,
        )
    }
}

// first sort by group / iconLabel
// Then by name within group "iconLabel"
fun List<PoiListItem>.sortByCountAndThenAlphabetically(): List<PoiListItem> {
    // Every label is a key in counts, so the lookup is never null; for example, labels A, B, B put
    // both B items first. sortedWith is stable.
    return groupBy { it.iconLabel }
        .mapValues { it.value.size }
        .let { counts ->
            sortedWith(
                compareByDescending<PoiListItem> {
                    counts[it.iconLabel]
                }.thenBy { it.iconLabel.lowercase(Locale.getDefault()) }
                .thenBy { it.title.lowercase(Locale.getDefault()) }
            )
        }
}

// first sort by group / iconLabel
// Then by name within group "iconLabel"
fun List<PoiDetailItem>.sortByCountAndAlphabetically(): List<PoiDetailItem> {
    // Uses the same ordering as above, but the final tie-break is the name.
    return this
        .groupBy { it.iconLabel }
        .mapValues { it.value.size }
        .let { counts ->
            this.sortedWith(
                compareByDescending<PoiDetailItem> { counts[it.iconLabel] }
                    .thenBy { it.iconLabel.lowercase(Locale.getDefault()) }
                    .thenBy { it.name.lowercase(Locale.getDefault()) }
            )
        }
}

fun List<PoiIconItem>.sortByLabelCountAndThenAlphabetically(): List<PoiIconItem> {
    // There is no tie-break after the lowercase label, so items with equal labels keep their input
    // order.
    return this
        .groupBy { it.label }
        .mapValues { it.value.size }
        .let { counts ->
            this.sortedWith(
                compareByDescending<PoiIconItem> { counts[it.label] }
                    .thenBy { it.label.lowercase(Locale.getDefault()) }
            )
        }
}
