/*
 * Logs in with a passcode response. It fails with PasscodeAlreadyLoggedException when an itinerary
 * is already logged. Otherwise it looks up the response as an itinerary, or as an inspiration when
 * the type is "inspiration". LoginResultHandler then updates the reference history for the old
 * itinerary, saves the new last-logged reference, removes the old itinerary, and emits the lookup
 * result paired with true.
 */
package galsatia.pgs.com.galsatia.rx.observables

import io.reactivex.functions.Function
import io.reactivex.Observable
import io.reactivex.ObservableSource
import app.buttons.LookupResult
import app.optional.Optional
import galsatia.pgs.com.galsatia.components.network.model.ItineraryResponse
import galsatia.pgs.com.galsatia.model.Itinerary

class PasscodeLoginHandler(private val observables : ItineraryObservables,private val response: ItineraryResponse,private val oldItinerary : Itinerary) : Function<Optional<Itinerary>,ObservableSource<Pair<LookupResult,Boolean>>> {

    override fun apply(alreadyLoggedItinerary: Optional<Itinerary>): ObservableSource<Pair<LookupResult,Boolean>> {
        if(alreadyLoggedItinerary.value != null)
            return Observable.error(ItineraryObservables.PasscodeAlreadyLoggedException())

        // Both branches end up as an Observable of LookupResult, so the Single from
        // inspirationLookup is converted to let the same flatMap follow either path.
        val source = if(response.getType() != "inspiration")
            observables.lookupOrSave(response,null,null)
        else
            observables.inspirationLookup(response).toObservable()


        return source.flatMap(LoginResultHandler(this))
    }

    class LoginResultHandler(private val handler : PasscodeLoginHandler) : Function<LookupResult, ObservableSource<Pair<LookupResult,Boolean>>> {
        override fun apply(result: LookupResult): ObservableSource<Pair<LookupResult,Boolean>> {
            // The inspiration case passes an extra true to the history update and to
            // saveLastLogged. Any other result kind skips both updates but still removes the old
            // itinerary.
            when(result) {
                is LookupResult.ItineraryLookupResult -> {
                    handler.observables.db.referenceHistoryDao.updateReferenceCode(handler.oldItinerary.refNumber, handler.response.combinedCode)
                    handler.observables.lastLoggedHolder.saveLastLogged(result.itinerary.refNumber, false)
                }
                is LookupResult.InspirationLookupResult -> {
                    handler.observables.db.referenceHistoryDao.updateReferenceCode(handler.oldItinerary.refNumber, handler.response.combinedCode, true)
                    handler.observables.lastLoggedHolder.saveLastLogged(result.inspiration.referenceCode, true)
                }
                else -> Unit
            }

            return handler.observables.removeItineraryByRef(handler.oldItinerary.id,handler.oldItinerary.refNumber,false)
                    .map(PasscodeResultMapper(result))
                    .toObservable()
        }

        class PasscodeResultMapper(private val result: LookupResult) : Function<ArrayList<String>,Pair<LookupResult,Boolean>> {
            override fun apply(it: ArrayList<String>): Pair<LookupResult,Boolean> {
                // The strings returned by the removal are ignored, and only the lookup result is
                // kept.
                return Pair(result,true)
            }
        }

    }

}
