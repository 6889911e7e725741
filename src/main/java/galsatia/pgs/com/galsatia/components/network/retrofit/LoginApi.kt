/*
 * Declares the Retrofit calls used during login: requesting a passcode, loading the itinerary and
 * its operator type, sending changed user details, confirming a download and asking for the
 * attachment size. Completable calls expect no reply body. Response-wrapped calls hand non-2xx
 * statuses to the subscriber instead of failing.
 */
package galsatia.pgs.com.galsatia.components.network.retrofit

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.Completable
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import galsatia.pgs.com.galsatia.components.network.model.AttachmentSizeResponse
import galsatia.pgs.com.galsatia.components.network.model.FormDetailsChangesRequest
import galsatia.pgs.com.galsatia.components.network.model.FormRequest
import galsatia.pgs.com.galsatia.components.network.model.ItineraryResponse
import galsatia.pgs.com.galsatia.components.network.model.OperatorTypeResponse

/**
 * This is an API to get data for the login.
 */
interface LoginApi {

    @POST("itineraries/passcode_request")
    fun requestPasscode(@Body formRequest: FormRequest): Completable

    @GET("itineraries/{refNumber}")
    fun getItinerary(@Path("refNumber") refNumber: String): Observable<Response<ItineraryResponse>>

    @GET("itineraries/operator_type/{operatorCode}")
    fun getOperatorType(@Path("operatorCode") operatorCode: String): Single<Response<OperatorTypeResponse>>

    @POST("itineraries/{ref-num}/new_details")
    fun userDetailsChanges(@Path("ref-num") refNumber: String, @Body formDetailsChangesRequest: FormDetailsChangesRequest): Completable

    @POST("itineraries/{ref-num}/download_confirmation")
    fun userDownloadConfirmation(@Path("ref-num") refNumber: String, @Body formRequest: FormRequest): Completable

    /**
     * A Kotlin caller that omits device sends device=android. Retrofit's proxy never sees Kotlin
     * defaults, so Java callers must pass both arguments.
     */
    @GET("itineraries/{refNumber}/size")
    fun getAttachmentsSize(@Path("refNumber") refNumber: String = "android",
                           @Query("device") device: String = "android"):
            Observable<Response<AttachmentSizeResponse>>
}
