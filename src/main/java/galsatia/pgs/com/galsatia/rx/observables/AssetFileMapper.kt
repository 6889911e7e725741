package galsatia.pgs.com.galsatia.rx.observables

import io.reactivex.functions.Function
import java.io.File
import kotlin.Pair
import galsatia.pgs.com.galsatia.model.assets.Asset

/**
 * Sets last photo update of the itinerary if the asset file was downloaded and then returns the asset.
 */
internal class AssetFileMapper(private val parent: AssetDownloadMapper) : Function<Pair<Asset, File?>, Asset> {
    override fun apply(pair: Pair<Asset, File?>): Asset {
        val asset = pair.first
        val file = pair.second

        val lastUpdate = parent.lastUpdate
        // The photo update time is only recorded when a new update time was supplied and a file
        // came back for the asset; a null file leaves it unchanged.
        if (lastUpdate != null && file != null) {
            parent.observables.db.itineraryDao.updateAndSave(parent.itinerary, lastUpdate)
        }

        return asset
    }
}
