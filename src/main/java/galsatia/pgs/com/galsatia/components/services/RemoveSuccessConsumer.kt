/*
 * Success handler for removal requests that does nothing with the server's response body.
 */
package galsatia.pgs.com.galsatia.components.services

import io.reactivex.functions.Consumer
import okhttp3.ResponseBody

object RemoveSuccessConsumer : Consumer<ResponseBody> {
    override fun accept(responseBody: ResponseBody) {}
}
