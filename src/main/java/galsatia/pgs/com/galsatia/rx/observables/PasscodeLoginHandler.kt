package galsatia.pgs.com.galsatia.rx.observables

import i.a.f0.n_2
import i.a.o_2
import i.a.t
import app.buttons.LookupResult
import app.cytarex.CytaRex
import galsatia.pgs.com.galsatia.components.network.model.ItineraryResponse
import galsatia.pgs.com.galsatia.model.Itinerary

class PasscodeLoginHandler(private val observables : ItineraryObservables,private val response: ItineraryResponse,private val oldItinerary : Itinerary) : n_2<CytaRex<Itinerary>,t<Pair<LookupResult,Boolean>>> {

    override fun d(alreadyLoggedItinerary: CytaRex<Itinerary>): t<Pair<LookupResult,Boolean>> {
        // Any itinerary already logged with this passcode stops the login with an error before
        // anything is loaded.
        if(alreadyLoggedItinerary.value != null)
            return o_2.error(ItineraryObservables.PasscodeAlreadyLoggedException())

        // Every type other than "inspiration" is loaded as an itinerary.
        val source = if(response.type != "inspiration")
            observables.loadItinerary(response,null)
        else
            observables.loadInspiration(response).z()


        return source.flatMap(LoginResultHandler(this))
    }

    class LoginResultHandler(private val handler : PasscodeLoginHandler) : n_2<LookupResult, t<Pair<LookupResult,Boolean>>> {
        override fun d(result: LookupResult): t<Pair<LookupResult,Boolean>> {
            when(result) {
                is LookupResult.ItineraryLookupResult -> {
                    // Itinerary and inspiration results store the code and last-logged reference
                    // differently; the inspiration path passes true to both calls.
                    handler.observables.database.referenceHistoryDao().updateReferenceCode(handler.oldItinerary.refNumber, handler.response.combinedCode)
                    handler.observables.preferencesStore.saveLastLogged(result.itinerary.refNumber, false)
                }
                is LookupResult.InspirationLookupResult -> {
                    handler.observables.database.referenceHistoryDao().updateReferenceCode(handler.oldItinerary.refNumber, handler.response.combinedCode, true)
                    handler.observables.preferencesStore.saveLastLogged(result.inspiration.referenceCode, true)
                }
            }

            // The old itinerary is replaced after the reference history is updated; the returned
            // list is discarded.
            return handler.observables.replaceLoggedItinerary(handler.oldItinerary.id,handler.oldItinerary.refNumber,false)
                    .r(PasscodeResultMapper(result))
                    .z()
        }

        class PasscodeResultMapper(private val result: LookupResult) : n_2<ArrayList<String>,Pair<LookupResult,Boolean>> {
            override fun d(it: ArrayList<String>): Pair<LookupResult,Boolean> {
                // The flag is always true here.
                return Pair(result,true)
            }
        }

    }

}
