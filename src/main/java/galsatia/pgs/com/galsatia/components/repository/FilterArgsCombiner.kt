/*
 * Combines six values into one PoisData. Both category lists pass through unchanged, and the
 * optional point id and fuel station ids are unwrapped to nullable values. A negative radius
 * becomes null, meaning no radius: -1 gives null, while 0 and 5 pass unchanged.
 */
package galsatia.pgs.com.galsatia.components.repository

import app.map.data.PoiWithAsset
import app.map.poi.PoisData
import app.optional.Optional
import io.reactivex.functions.Function6
import galsatia.pgs.com.galsatia.model.location.Location
import galsatia.pgs.com.galsatia.utils.DistanceUnit

internal object FilterArgsCombiner :
    Function6<List<PoiWithAsset>, List<Location>, Optional<Int?>, Optional<List<Int>?>, Int, DistanceUnit, PoisData> {
    override fun apply(
        categories: List<PoiWithAsset>,
        recycleBinCategories: List<Location>,
        point: Optional<Int?>,
        fuelStations: Optional<List<Int>?>,
        radius: Int,
        distanceUnit: DistanceUnit
    ) = PoisData(
        categories,
        recycleBinCategories,
        point.value,
        fuelStations.value,
        if (radius < 0) null else radius,
        distanceUnit
    )
}
