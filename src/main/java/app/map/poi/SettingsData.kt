/*
 * Carries the locations, the chosen location id and the unit to the settings screen.
 */
package app.map.poi

import galsatia.pgs.com.galsatia.model.location.Location
import galsatia.pgs.com.galsatia.utils.DistanceUnit

data class SettingsData(
    val locations: List<Location>,
    val selectedLocationId: Int?,
    val selectedDistanceUnit: DistanceUnit
)
