/*
 * Merges four upstream emissions into one MapPointsData as an RxJava Function4, casting each
 * generic input to its concrete type.
 */
package galsatia.pgs.com.galsatia.components.repository

import app.map.data.MapPointsData
import app.optional.Optional
import com.mapbox.mapboxsdk.geometry.LatLng
import io.reactivex.functions.Function4
import galsatia.pgs.com.galsatia.features.maps.model.MapDetailItem

class MapPointsCombiner<T1, T2, T3, T4, R : MapPointsData?> : Function4<T1, T2, T3, T4, R> {

    override fun apply(
            locations: T1,
            pois: T2,
            selectedPoiIconIds: T3,
            locationToSortBy: T4
    ): R {
        // The selected icon ids and the sort location arrive as Optional and are unwrapped, so an
        // empty Optional reaches MapPointsData as null.
        return MapPointsData(
                locations as List<MapDetailItem.LocationItem>,
                pois as List<Nothing>,
                (selectedPoiIconIds as Optional<List<Int>?>).value,
                (locationToSortBy as Optional<LatLng>).value
        ) as R
    }

}
