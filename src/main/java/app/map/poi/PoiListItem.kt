/*
 * Data for one POI list row: distance may be null, but distanceBasedOnUnit is never null.
 */
package app.map.poi

data class PoiListItem(
        val id: Int,
        val title: String,
        val description: String,
        val iconId: Int,
        val iconLabel: String,
        val iconPath: String,
        val distance: Double?,
        val distanceBasedOnUnit: String)
