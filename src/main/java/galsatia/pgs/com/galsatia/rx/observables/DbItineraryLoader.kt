/*
 * Fetches a fresh copy of an itinerary that was read from the database, then merges the API
 * response into it. Three nested functions run one after another inside flatMap chains: the loader
 * sends the request, ItineraryResponseHandler checks the response and updates the reference
 * history, and ItineraryMerger calls observables.updateItinerary. Each nested class reaches the
 * outer fields through the object passed to its constructor.
 */
package galsatia.pgs.com.galsatia.rx.observables

import io.reactivex.functions.Function
import io.reactivex.ObservableSource
import kotlin.Unit
import retrofit2.Response
import galsatia.pgs.com.galsatia.components.network.model.ItineraryResponse
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiException
import galsatia.pgs.com.galsatia.model.Itinerary

class DbItineraryLoader(private val observables : ItineraryObservables,private val refNumberSuffix : String?,private val fallbackRef : String,private val forceRefresh : Boolean) : Function<Itinerary,ObservableSource<Itinerary>> {
    override fun apply(dbItinerary: Itinerary): ObservableSource<Itinerary> {
        // A reference is built only when a suffix is given, by joining the stored prefix and the
        // suffix with a hyphen, so prefix "AB" and suffix "123" give "AB-123". Otherwise the value
        // is null and fallbackRef is requested.
        val refNumber = if(refNumberSuffix != null) "${dbItinerary.refNumberPrefix}-$refNumberSuffix" else null

        return observables.api.getItinerary(refNumber ?: fallbackRef)
                .flatMap(ItineraryResponseHandler(this,dbItinerary))
    }

    class ItineraryResponseHandler(private val loader : DbItineraryLoader,private val dbItinerary: Itinerary) : Function<Response<ItineraryResponse>,ObservableSource<Itinerary>> {
        override fun apply(itineraryJson: Response<ItineraryResponse>): ObservableSource<Itinerary> {
            // A failed status or a null body ends the stream with the response message and code
            // before the later body()!! calls.
            if (!itineraryJson.isSuccessful || itineraryJson.body() == null)
                throw GalsatiaApiException(itineraryJson.message(),itineraryJson.code())

            return loader.observables.db.referenceHistoryDao.updateReferenceCodeRx(loader.fallbackRef,itineraryJson.body()!!.combinedCode)
                    .flatMapObservable(ItineraryMerger(this,itineraryJson))
        }

        class ItineraryMerger(private val handler: ItineraryResponseHandler,private val response: Response<ItineraryResponse>) : Function<Unit,ObservableSource<Itinerary>> {
            override fun apply(it: Unit): ObservableSource<Itinerary> {
                // The third argument is true only when the last logged reference equals
                // fallbackRef.
                return handler.loader.observables.updateItinerary(response.body()!!,
                        handler.dbItinerary,
                        handler.loader.observables.lastLoggedHolder.getLastLoggedRefCode() == handler.loader.fallbackRef,
                        handler.loader.forceRefresh,
                        handler.dbItinerary.currentNestingConfiguration)
            }
        }
    }
}
