/*
 * Builds Glide requests for an itinerary's background image from a locally stored asset file, and
 * looks up its logo asset. The background asset is read from the database once and kept in
 * assetHolder. setSignature clears it when the signature changes, and the signature is also part
 * of the Glide cache key, so a new signature forces a fresh lookup and a fresh load.
 */
package app.cache.itinerary

import android.content.Context
import android.graphics.drawable.Drawable
import app.database.DatabaseManager
import app.optional.Optional
import app.ui.animation.LabelOffsetConfig
import app.ui.animation.ZoomConfig
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.ObjectKey
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import io.reactivex.Observable
import io.reactivex.Single
import java.io.File
import galsatia.pgs.com.galsatia.model.assets.Asset
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class ItineraryImageLoader(val itineraryId: Long, private var signature: Long, private val db: DatabaseManager) {

    private val assetHolder
            = AssetHolder()

    /**
     * The key combines the blur choice, itinerary id and signature. For itineraryId 7, signature 3
     * and blur true it is BLUR_BACKGROUND#7#3, so blurred and plain images never share a cache
     * entry.
     */
    private fun createCacheKey(blur: Boolean): Key {

        val keyName = when {

            blur -> "BLUR_BACKGROUND#$itineraryId#$signature"

            else -> "BACKGROUND#$itineraryId#$signature"
        }

        LogUtils.logDebugForClass(ItineraryImageLoader::class.java, keyName)

        return ObjectKey(keyName)
    }

    private fun loadImage(localPath: String, blur: Boolean, context: Context): RequestBuilder<Drawable> {

        val params = RequestOptions().apply {

            if (blur) {

                // The crop runs first, then the two default configs in that order.
                transform(CenterCrop(), LabelOffsetConfig.defaultInstance, ZoomConfig.defaultInstance)

            } else {

                transform(CenterCrop())
            }

        }.dontAnimate().priority(Priority.IMMEDIATE).skipMemoryCache(true)
         .signature(createCacheKey(blur))

        return Glide
                .with(context)
                .load(File(localPath))
                .apply(params)
                .listener(ImageLoadListener())
    }

    /**
     * Reuses the held asset when present. Otherwise it reads the ITINERARY_BACKGROUND_IMAGE asset,
     * stores it and emits one request, or emits IllegalStateException when the optional is empty.
     */
    fun observeBackground(blur: Boolean, context: Context): Observable<RequestBuilder<Drawable>> {

        return when {

            assetHolder.asset != null -> {

                val localPath = assetHolder.asset!!.localPath
                Observable.just(loadImage(localPath, blur, context))
            }

            else -> {

                db.assetDao.findAssetOptional(itineraryId, "ITINERARY_BACKGROUND_IMAGE")
                   .toObservable()
                   .flatMap { cytaRex ->

                       cytaRex.value?.let { backgroundAsset ->

                           assetHolder.asset = backgroundAsset
                           return@flatMap Observable.just(loadImage(backgroundAsset.localPath, blur, context))
                       }

                       Observable.error<RequestBuilder<Drawable>>(IllegalStateException("No background asset found: $itineraryId, ${cytaRex.value}"))
                   }
            }
        }
    }

    fun observeLogo(): Single<Optional<Asset>> {

        return db.assetDao.findAssetOptional(itineraryId, "ITINERARY_LOGO_IMAGE")
    }

    fun setSignature(newSignature: Long) {

        // A new signature invalidates the cached background asset
        if (signature != newSignature) {

            assetHolder.asset = null
        }

        signature = newSignature
    }

    /**
     * Both accessors are synchronized, so the write in flatMap and reads on other threads go
     * through the holder's lock.
     */
    class AssetHolder {

        @set:Synchronized
        @get:Synchronized
        var asset: Asset? = null
            get() = field
    }

    /**
     * Logs every load failure, using a generic exception when Glide supplies none. Both callbacks
     * return false, which leaves the target's normal handling in place.
     */
    class ImageLoadListener : RequestListener<Drawable> {

        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {

            e?.let {

                LogUtils.logThrowable(it)
                return false
            }

            LogUtils.logThrowable(Exception("background image load exception"))
            return false
        }

        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {

            return false
        }
    }
}
