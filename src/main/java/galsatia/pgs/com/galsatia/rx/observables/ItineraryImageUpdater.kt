package galsatia.pgs.com.galsatia.rx.observables

import io.reactivex.functions.Function
import galsatia.pgs.com.galsatia.components.network.model.ItineraryResponse
import galsatia.pgs.com.galsatia.model.assets.Asset

/**
 * Sets last photo update of itinerary, if itinerary is the current one and if photo update was successful or there
 * is no update on photo.
 * @property response Itinerary response, used for last photo update
 */
internal class ItineraryImageUpdater(private val parent: BackgroundImageMapper,
                                     private val response: ItineraryResponse) : Function<Asset, Asset> {

    override fun apply(t: Asset): Asset {
        return updateItineraryImage(t)
    }

    private fun updateItineraryImage(asset: Asset): Asset {
        val itineraryId = parent.itinerary.id
        val currentId = parent.observables.itineraryHolder.getItineraryId()
        // Only the current itinerary is updated; the asset counts as handled when it had no url,
        // or when it had one and now has a local path.
        if (itineraryId != null && itineraryId == currentId && ((asset.url != null
                        && asset.localPath != null) || asset.url == null)) {
            // The time comes from the response given to this updater, so a later matching response
            // keeps the image from being downloaded again.
            parent.observables.db.itineraryDao.updateAndSave(parent.itinerary, response.getPhotoLastUpdate())
        }
        return asset
    }
}
