/*
 * Builds one HotelInfo from four upstream values plus the captured itinerary, as an RxJava
 * Function4. The generic inputs are cast: the first three to Optional wrappers of an asset, a
 * location and operator info, and the fourth to a facilities list.
 */
package galsatia.pgs.com.galsatia.components.repository

import app.db.entity.DbOperatorInfo
import app.hotel.model.HotelInfo
import app.optional.Optional
import io.reactivex.functions.Function4
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.assets.Asset
import galsatia.pgs.com.galsatia.model.location.Location

class HotelInfoCombiner<T1, T2, T3, T4, R : HotelInfo?>(
        private val itinerary: Itinerary
) : Function4<T1, T2, T3, T4, R> {

    override fun apply(
            imagePathOptional: T1,
            locationOptional: T2,
            infoOptional: T3,
            facilities: T4
    ): R {
        // Operator info is required. An empty Optional throws here, and RxJava delivers that as an
        // error to the stream.
        val info = (infoOptional as Optional<DbOperatorInfo>).value ?: throw Exception("Operator info is null")

        // A missing image or location gives a null path or id instead of failing. The id and long
        // description come from the constructor's itinerary.
        return HotelInfo(
                itinerary.id,
                (imagePathOptional as Optional<Asset>).value?.localPath,
                (locationOptional as Optional<Location>).value?.id,
                info.intro,
                info.address,
                info.phoneNumber,
                info.email,
                info.website,
                info.facebookUrl,
                info.twitterUrl,
                info.instagramUrl,
                facilities as List<Nothing>,
                itinerary.longDescription
        ) as R
    }

}
