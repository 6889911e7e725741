/*
 * Serves as the flatMap function in PostMessageFlow. Returning the inner Single lets the outer
 * stream subscribe to it and emit its result triple.
 */
package galsatia.pgs.com.galsatia.components.repository

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import retrofit2.Response
import galsatia.pgs.com.galsatia.components.network.model.messaging.PostMessageResponse

// Flattens the nested Single produced by the zip step
internal object ToSingleMapper :
    Function<Single<Triple<Response<PostMessageResponse>, Long?, List<Long>?>>, SingleSource<out Triple<Response<PostMessageResponse>, Long?, List<Long>?>>> {
    override fun apply(it: Single<Triple<Response<PostMessageResponse>, Long?, List<Long>?>>) = asSingle(it)

    /**
     * An identity function is enough, because a Single is already a SingleSource and needs no
     * conversion.
     */
    private fun asSingle(it: Single<Triple<Response<PostMessageResponse>, Long?, List<Long>?>>) = it
}
