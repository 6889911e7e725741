/*
 * Reads and posts messages for one conversation, addressed by four path segments: operator code,
 * reference code, app id and notification id. Both calls return Response-wrapped bodies, so HTTP
 * error statuses come through as values rather than errors.
 */
package galsatia.pgs.com.galsatia.components.network.retrofit

import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import galsatia.pgs.com.galsatia.components.network.model.messaging.MessagesResponse
import galsatia.pgs.com.galsatia.components.network.model.messaging.PostMessageData
import galsatia.pgs.com.galsatia.components.network.model.messaging.PostMessageResponse

interface MessagingApi {

    /**
     * A null version drops the since parameter from the query, while a number is sent as
     * since=<number>. Retrofit URL-encodes each path value.
     */
    @GET("messages/{operator_code}/{reference_code}/{app_id}/{notification_id}")
    fun getMessages(@Path("operator_code") operatorCode: String,
                    @Path("reference_code") referenceCode: String,
                    @Path("app_id") appId: String,
                    @Path("notification_id") notificationId: String,
                    @Query("since") version: Long?
                              ): Single<Response<MessagesResponse>>

    @POST("messages/{operator_code}/{reference_code}/{app_id}/{notification_id}")
    fun postMessage(@Path("operator_code") operatorCode: String,
                               @Path("reference_code") referenceCode: String,
                               @Path("app_id") appId: String,
                               @Path("notification_id") notificationId: String,
                               @Body postMessageData: PostMessageData): Single<Response<PostMessageResponse>>
}
