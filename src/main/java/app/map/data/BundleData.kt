/*
 * Holds an optional POI id and single-location id, both null by default.
 */
package app.map.data

data class BundleData(
    val poiId: Int? = null,
    val singleLocationId: Int? = null
)
