package galsatia.pgs.com.galsatia.rx.observables

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import galsatia.pgs.com.galsatia.components.network.model.ItineraryResponse
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.assets.Asset

/**
 * Updates background image of itinerary

 * @property itinerary Itinerary whose background image is updated
 * @property observables Itinerary observables used for asset update
 * @property response Itinerary response providing the photo url
 */
internal class BackgroundImageMapper(val observables: ItineraryObservables, val itinerary: Itinerary,
                                     val response: ItineraryResponse) : Function<ItineraryResponse, ObservableSource<out Asset>> {

    override fun apply(itineraryResponse: ItineraryResponse): ObservableSource<out Asset> {
        // Downloads only when the response carries a photo update time that differs from the
        // stored one; a null update time never downloads.
        return if (itineraryResponse.getPhotoLastUpdate() != null
            && itineraryResponse.getPhotoLastUpdate() != itinerary.photoLastUpdate) {

            // The url is read from the constructor response, not from the emitted one, and it must
            // be non-null whenever the update time changed, or the !! throws.
            val url = response.getPhoto()

            observables.assetsObservables
                    .updateAsset(url!!, itinerary,
                            "ITINERARY_BACKGROUND_IMAGE")
                    .map(ItineraryImageUpdater(this, itineraryResponse))
                    .toObservable()
        } else {
            // An empty Asset stands in for no change, so downstream still gets one item.
            Observable.just(Asset())
        }
    }
}
