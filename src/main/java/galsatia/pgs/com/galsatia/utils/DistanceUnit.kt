/*
 * Two distance units, kilometers or miles, with no conversion logic here.
 */
package galsatia.pgs.com.galsatia.utils

enum class DistanceUnit {
    KILOMETERS,
    MILES
}
