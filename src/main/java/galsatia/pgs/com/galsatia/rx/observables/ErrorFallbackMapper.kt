/*
 * Serves as an error fallback for asset singles: it logs the throwable and swaps the failure for
 * an empty Asset, so the stream ends with a value instead of an error.
 */
package galsatia.pgs.com.galsatia.rx.observables

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiException
import galsatia.pgs.com.galsatia.model.assets.Asset
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

/**
 * Emits empty asset, which results in no action.
 * Logs the error unless it is a 304 response.
 */
internal object ErrorFallbackMapper : Function<Throwable, SingleSource<out Asset>> {

    override fun apply(actualThrowable: Throwable): SingleSource<out Asset> {
        // A GalsatiaApiException with HTTP status 304, meaning not modified, is logged only as
        // info.
        if (actualThrowable is GalsatiaApiException && actualThrowable.statusCode == 304) {
            LogUtils.logInfoForClass(ItineraryObservables::class.java, "POI Icons up to date")
        } else {
            LogUtils.logThrowable(actualThrowable)
        }

        return (Single.just(Asset()))
    }
}
