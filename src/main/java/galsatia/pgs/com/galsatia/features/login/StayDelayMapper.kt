package galsatia.pgs.com.galsatia.features.login

import app.buttons.LookupResult
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

// Passes the lookup result on once the user data has been saved
class StayDelayMapper(private val finishForm: Boolean,
                      private val lookupResult: LookupResult) : Function<Long, ObservableSource<Pair<Boolean, LookupResult>>> {

    /**
     * The saved value is ignored. It only delays the emission until saveNewUser completes.
     */
    override fun apply(it: Long): ObservableSource<Pair<Boolean, LookupResult>> {
        return Observable.just(Pair(finishForm, lookupResult))
    }

}
