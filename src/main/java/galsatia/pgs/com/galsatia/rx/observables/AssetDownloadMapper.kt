/*
 * Maps each asset to a single that downloads it with the shared file utilities, asset DAO and HTTP
 * client, then hands the asset and file pair to AssetFileMapper, which reads this mapper's
 * lastUpdate and itinerary.
 */
package galsatia.pgs.com.galsatia.rx.observables

import io.reactivex.SingleSource
import io.reactivex.functions.Function
import app.itinerary.sync.AssetHelper
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.assets.Asset

/**
 * Downloads asset and returns it once the downloaded file has been handled.
 */
internal class AssetDownloadMapper(val observables: ItineraryObservables, val lastUpdate: Long?, val itinerary: Itinerary) :
        Function<Asset, SingleSource<out Asset>> {
    override fun apply(t: Asset): SingleSource<out Asset> {
        return AssetHelper.downloadAssetWithResult(observables.internalFileUtils,
                observables.db.assetDao, observables.okHttpClient,
                t).map(AssetFileMapper(this))
    }
}
