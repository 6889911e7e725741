/*
 * Declares the Retrofit endpoints for one itinerary, mostly keyed by its reference number in the
 * path. They cover loading the itinerary, its journal and flight alerts, updating clients, setting
 * or cancelling do-not-disturb times, fetching icons and removing a device token. The return type
 * decides error handling: Completable calls and plain bodies signal a non-2xx status as an error,
 * while calls wrapped in Response hand the status to the subscriber.
 */
package galsatia.pgs.com.galsatia.components.network.retrofit

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.Completable
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import galsatia.pgs.com.galsatia.components.network.model.ClientHolder
import galsatia.pgs.com.galsatia.components.network.model.FormRequest
import galsatia.pgs.com.galsatia.components.network.model.ItineraryResponse
import galsatia.pgs.com.galsatia.components.network.model.dnd.DNDCancelRequestBody
import galsatia.pgs.com.galsatia.components.network.model.dnd.DNDRequestBody
import galsatia.pgs.com.galsatia.components.network.model.flights.FlightsJsonResponse
import galsatia.pgs.com.galsatia.components.network.model.journal.JournalRequestBody
import galsatia.pgs.com.galsatia.components.network.model.journal.JournalResponse
import galsatia.pgs.com.galsatia.components.network.model.journal.PostJournalResponse

interface GalsatiaApiRequest {

    /**
     * Uses the same endpoint and signature as LoginApi.requestPasscode.
     */
    @POST("itineraries/passcode_request")
    fun requestPasscode(@Body formRequest: FormRequest): Completable

    /**
     * Retrofit's Observable emits a single Response and then completes, so callers check the code
     * and body themselves.
     */
    @GET("itineraries/{refNumber}")
    fun getItinerary(@Path("refNumber") refNumber: String): Observable<Response<ItineraryResponse>>

    @GET("itineraries/{refNumber}/journal")
    fun getJournal(@Path("refNumber") refNumber: String): Single<JournalResponse>

    @POST("itineraries/{refNumber}/journal")
    fun postJournal(@Path("refNumber") refNumber: String, @Body journalRequestBody: JournalRequestBody): Single<PostJournalResponse>

    /**
     * When fullName is null, Retrofit leaves the fullname parameter out of the query string.
     */
    @DELETE("itineraries/{refNumber}/journal/{uuid}")
    fun deleteJournal(@Path("refNumber") refNumber: String, @Path("uuid") uuid: String,
                      @Query("fullname") fullName: String?): Single<ResponseBody>

    @GET("flight_alerts/{ref-num}")
    fun getFlights(@Path("ref-num") refNumber: String): Single<Response<FlightsJsonResponse>>

    /**
     * The version query is fixed in the path, and lastModified goes out as the If-Modified-Since
     * header, which HTTP expects in HTTP-date form. Because the result is a Response, a 304 Not
     * Modified reply reaches the subscriber with its code rather than as an error.
     */
    @GET("icons?version=android")
    fun getIcons(@Header("If-Modified-Since") lastModified: String): Single<Response<ResponseBody>>

    @PUT("itineraries/{refNumber}/clients")
    fun putClient(@Path("refNumber") refNumber: String, @Body clientHolder: ClientHolder): Completable

    @POST("itineraries/{refNumber}/do_not_disturb_time")
    fun doNotDisturb(@Path("refNumber") refNumber: String, @Body dndRequestBody: DNDRequestBody): Completable

    @POST("itineraries/{refNumber}/do_not_disturb_cancellation")
    fun cancelDoNotDisturb(@Path("refNumber") refNumber: String, @Body dndCancelRequestBody: DNDCancelRequestBody): Completable

    /**
     * Unlike the other calls, the device token is the path segment and the reference number
     * travels as a query parameter.
     */
    @DELETE("devices/{deviceToken}")
    fun removeTokenForEntry(@Path("deviceToken") deviceToken: String, @Query("referenceNumber") referenceNumber: String):
            Single<ResponseBody>
}
