/*
 * Adapter that forwards each line from OkHttp's logging interceptor to LogUtils as a debug message
 * under Networking.networkingClass.
 */
package app.injection

import okhttp3.logging.HttpLoggingInterceptor
import galsatia.pgs.com.galsatia.components.network.retrofit.Networking
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class HttpLogger : HttpLoggingInterceptor.Logger {

    override fun log(message: String) {
        LogUtils.logDebugForClass(
                Networking.networkingClass,
                message
        )
    }

}
