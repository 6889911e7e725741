package app.injection

import android.content.Context
import app.util.DeviceUtils
import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor internal constructor(private val context: Context) : Interceptor {

    /**
     * Adds the headers on each request at send time, so a changed language is picked up without
     * rebuilding the client.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
                .newBuilder()
                .a("User-Agent", DeviceUtils.getUserAgent(context))
                .a("Accept-Language", DeviceUtils.getLanguageTag(context))
                .build()
        // Only the request is rewritten; the response is returned unchanged.
        return chain.proceed(request)
    }
}
