/*
 * Declares one Retrofit call that posts DeviceData as the JSON body. Wrapping the body in Response
 * makes an HTTP error status arrive as a successful Single carrying that code, not as an error.
 */
package galsatia.pgs.com.galsatia.components.network.retrofit

import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import galsatia.pgs.com.galsatia.components.network.model.gcm.DeviceData

interface DeviceRegistrationApi {

    @POST("api/androidpn")
    fun registerDevice(@Body deviceData: DeviceData): Single<Response<ResponseBody>>
}
