/*
 * OkHttp interceptor that rebuilds each outgoing request with User-Agent and Accept-Language
 * headers computed from the held Context, then passes it down the chain.
 */
package app.injection

import android.content.Context
import app.util.getLanguageTag
import app.util.getUserAgent
import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor internal constructor(private val context: Context) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // addHeader appends rather than replaces, so a header of the same name already on the
        // request is kept alongside the new one.
        val request = chain.request()
                .newBuilder()
                .addHeader("User-Agent", getUserAgent(context))
                .addHeader("Accept-Language", getLanguageTag(context))
                .build()
        return chain.proceed(request)
    }
}
