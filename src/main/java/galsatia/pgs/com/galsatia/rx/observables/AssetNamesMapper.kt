package galsatia.pgs.com.galsatia.rx.observables

import io.reactivex.functions.Function
import galsatia.pgs.com.galsatia.model.assets.Asset

/**
 * Maps three assets to the local paths of the first two.
 */
internal object AssetNamesMapper : Function<Triple<Asset, Asset, Asset>, Pair<String?, String?>> {
    /**
     * The third asset is ignored; a null local path is passed through as null.
     */
    override fun apply(it: Triple<Asset, Asset, Asset>): Pair<String?, String?> {
        return Pair(it.first.localPath, it.second.localPath)
    }
}
