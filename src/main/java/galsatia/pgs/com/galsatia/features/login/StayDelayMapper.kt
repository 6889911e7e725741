package galsatia.pgs.com.galsatia.features.login

import app.buttons.LookupResult
import i.a.f0.n_2
import i.a.o_2
import i.a.t

// Passes the lookup result on once the user data has been saved
class StayDelayMapper(private val finishForm: Boolean,
                      private val lookupResult: LookupResult) : n_2<Long, t<Pair<Boolean, LookupResult>>> {

    /**
     * The saved value is ignored. It only delays the emission until saveNewUser completes.
     */
    override fun d(it: Long): t<Pair<Boolean, LookupResult>> {
        return o_2.just(Pair(finishForm, lookupResult))
    }

}
