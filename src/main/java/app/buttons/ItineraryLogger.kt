/*
 * Turns the most recently logged reference code into an itinerary, inspiration or not-found
 * outcome using RxJava streams. logByLastRefCode first waits for the forced database upgrade, then
 * reads the stored code, falling back to the holder's itinerary name, and then resolves it.
 * Resolution tries an itinerary lookup first and falls back to an inspiration lookup. An itinerary
 * that needs personal details but has an incomplete email or name is put into the holder and
 * reported as a separate outcome. The class also registers and unregisters local broadcast
 * receivers.
 */
package app.buttons

import android.content.BroadcastReceiver
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.cache.itinerary.PreferencesStore
import app.database.DatabaseManager
import app.itinerary.sync.InspirationObservables
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import java.sql.SQLException
import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.inspirations.Inspiration
import galsatia.pgs.com.galsatia.rx.observables.ItineraryObservables
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class ItineraryLogger(
    private val lastLoggedHolder: PreferencesStore,
    private val itineraryHolder: ItineraryHolder,
    private val localBroadcastManager: LocalBroadcastManager,
    private val db: DatabaseManager,
    private val galsatiaDatabase: GalsatiaDatabase,
    private val itineraryObservables: ItineraryObservables,
    private val inspirationObservables: InspirationObservables
) {

    /**
     * The code is read only after the upgrade completes, so an upgrade error ends the stream with
     * that error. When isLogged is false, no lookup runs and NotFound(null) is emitted.
     */
    fun logByLastRefCode(): Observable<LogOutcome> {
        return forceDbUpgrade()
            .andThen(fetchLastRefCode())
            .toObservable()
            .flatMap { (lastRefCode, logged) ->
                if (logged) {
                    resolveItineraryByRefCode(lastRefCode)
                } else Observable.just(LogOutcome.NotFound(null))
            }
    }

    fun forceDbUpgrade(): Completable {
        return Completable.create { emitter ->
            try {
                db.itineraryDao.forceUpgrade()
                emitter.onComplete()
            } catch (ex: SQLException) {
                // The SQLException is logged here and also sent downstream, so callers still see
                // the failure.
                LogUtils.logThrowable(ex)
                emitter.onError(ex)
            }
        }
    }

    /**
     * Emits one outcome for each lookup emission. An itinerary match is checked against its stored
     * user data, and any other lookup result triggers an inspiration lookup with the same code.
     */
    private fun resolveItineraryByRefCode(refCode: String): Observable<LogOutcome> {
        return itineraryObservables.lookupByRef(refCode)
            .toObservable()
            .flatMap { lookup ->
                when (lookup) {
                    is LookupResult.ItineraryLookupResult -> {
                        galsatiaDatabase
                            .userDataDao
                            .getOptionalDataByItinerary(lookup.itinerary.id)
                            .toObservable()
                            .map { userDataOpt ->
                                val userData = userDataOpt.value
                                // Example: user data exists, personal details are required and
                                // email is blank, so the result is
                                // StayWithoutMandatoryFieldsResult. If user data is missing, the
                                // result is a plain ItineraryResult even when details are
                                // required.
                                if (userData != null && lookup.itinerary.isRequirePersonalDetails) {
                                    val email = userData.email
                                    val name = userData.name
                                    if (email.isNullOrBlank() || name.isNullOrBlank()) {
                                        // The holder is set before the outcome is emitted, so
                                        // subscribers reacting to this result find the itinerary
                                        // already in place.
                                        itineraryHolder.setItinerary(lookup.itinerary)
                                        LogOutcome.StayWithoutMandatoryFieldsResult(lookup.itinerary)
                                    } else {
                                        LogOutcome.ItineraryResult(lookup.itinerary, lookup.newlyLogged)
                                    }
                                } else {
                                    LogOutcome.ItineraryResult(lookup.itinerary, lookup.newlyLogged)
                                }
                            }
                    }
                    else -> inspirationObservables.observeInspirationByRefNumber(refCode).toObservable().map { inspirationResult ->
                        when (inspirationResult) {
                            is LookupResult.InspirationLookupResult -> LogOutcome.InspirationResult(inspirationResult.inspiration, inspirationResult.newlyLogged)
                            else -> LogOutcome.NotFound(refCode)
                        }
                    }
                }
            }
    }

    /**
     * Side effect: when the holder has an itinerary, its name is saved as the last logged value
     * with a false flag and returned as the code with isLogged true. Otherwise the result is an
     * empty code with isLogged false.
     */
    private fun readLastRefCodeData(): LastRefCodeData {
        return if (itineraryHolder.hasItinerary()) {
            val itineraryName = itineraryHolder.getItineraryName()
            lastLoggedHolder.saveLastLogged(itineraryName, false)
            LastRefCodeData(itineraryName, true)
        } else {
            LastRefCodeData("", false)
        }
    }

    fun fetchLastRefCode(): Single<LastRefCodeData> {
        return Single.create<LastRefCodeData> { emitter ->
            try {
                val lastLoggedItineraryRefCode = lastLoggedHolder.getLastLoggedRefCode()
                // Null and blank stored codes both go to the fallback. A non-blank code is trusted
                // as logged without any check.
                if (lastLoggedItineraryRefCode.isNullOrBlank()) {
                    emitter.onSuccess(readLastRefCodeData())
                } else {
                    emitter.onSuccess(LastRefCodeData(
                        lastRefCode = lastLoggedItineraryRefCode,
                        isLogged = true
                    ))
                }
            } catch (ex: Exception) {
                // Exceptions from the preferences store or the fallback reach subscribers as
                // errors rather than being thrown.
                emitter.onError(ex)
            }
        }
    }

    /**
     * Each receiver is registered with its own filter, in argument order.
     */
    fun registerReceivers(vararg receivers: Pair<BroadcastReceiver, IntentFilter>) {
        receivers.forEach { (receiver, filter) ->
            localBroadcastManager.registerReceiver(receiver, filter)
        }
    }

    fun unregisterReceivers(vararg receivers: BroadcastReceiver) {
        for (receiver in receivers) {
            localBroadcastManager.unregisterReceiver(receiver)
        }
    }

    /**
     * isLogged decides whether logByLastRefCode performs a lookup at all. When it is false,
     * lastRefCode is the empty string.
     */
    data class LastRefCodeData(
        val lastRefCode: String,
        val isLogged: Boolean
    )

    sealed class LogOutcome {
        data class ItineraryResult(
            val itinerary: Itinerary,
            val newlyLogged: Boolean
        ) : LogOutcome()

        data class StayWithoutMandatoryFieldsResult(
            val itinerary: Itinerary
        ) : LogOutcome()

        data class InspirationResult(
            val inspiration: Inspiration,
            val newlyLogged: Boolean
        ) : LogOutcome()

        /**
         * refNumber is null when no code was available to look up. Otherwise it is the code that
         * matched nothing.
         */
        data class NotFound(
            val refNumber: String?
        ) : LogOutcome()
    }
}
