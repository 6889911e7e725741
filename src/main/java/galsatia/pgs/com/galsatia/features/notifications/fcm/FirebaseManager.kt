/*
 * Obtains the Firebase Cloud Messaging token, registers it with the backend through
 * DeviceRegistrationApi for a trip reference, and records analytics events. Registration flows
 * from refreshRegistration to getGcmToken, then registerTokenForReference. That picks either
 * registerItineraryDevices (the parent trip plus its nested blocks) or registerInspirationDevice.
 * After each successful API response, saveRegistrationObservable writes the token and login id to
 * the local database. The analytics entry points first fetch the current itinerary from
 * ItineraryHolder, then hand it (or null on failure) to logAnalyticsEvent, which tags each event
 * with operator code and travel phase.
 */
package galsatia.pgs.com.galsatia.features.notifications.fcm

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.StringRes
import app.database.DatabaseManager
import app.notification.di.currentUtcOffset
import app.rx2.ErrorLoggingSingleObserver
import app.util.getTripBounds
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.ktx.messaging
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import java.util.Calendar
import java.util.TimeZone
import java.util.UUID
import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.components.network.model.gcm.DeviceData
import galsatia.pgs.com.galsatia.components.network.model.gcm.DeviceProperties
import galsatia.pgs.com.galsatia.components.network.retrofit.DeviceRegistrationApi
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.inspirations.Inspiration
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class FirebaseManager(
        private val sharedPreferences: SharedPreferences,
        private val database: DatabaseManager,
        private val galsatiaDatabase: GalsatiaDatabase,
        private val api: DeviceRegistrationApi,
        private val applicationContext: Context,
        private val itineraryHolder: ItineraryHolder) {

    /**
     * Builds an ISO-8601 range covering whole local days: the start is local midnight of the start
     * day, and the end is that end day's midnight plus 24 hours minus one second (normally
     * 23:59:59). Joda's DateTime(long, zone) reads the timestamps as epoch milliseconds, and
     * TimeZone.getTimeZone falls back to GMT for an unknown id.
     */
    private fun buildTimeRange(tz: String, startTimestamp: Long, endTimestamp: Long): Pair<String, String> {
        val timeZone = DateTimeZone.forTimeZone(TimeZone.getTimeZone(tz))
        val startRange = DateTime(startTimestamp, timeZone).withTimeAtStartOfDay().toDateTimeISO().toString()
        val endRange = DateTime(endTimestamp, timeZone).withTimeAtStartOfDay().plusHours(24).minusSeconds(1).toDateTimeISO().toString()
        return startRange to endRange
    }

    /**
     * Emits exactly one token or one error. Downstream work is moved to the io scheduler because
     * the Task listener is attached without an executor, so the callback would otherwise arrive on
     * the main thread.
     */
    internal fun getGcmToken(): Single<String> =
            Single
                    .create(TokenProvider)
                    .observeOn(Schedulers.io())

    /**
     * Stateless singleton: each subscription issues its own token request and completes its own
     * emitter.
     */
    private object TokenProvider : SingleOnSubscribe<String> {
        override fun subscribe(emitter: SingleEmitter<String>) {
            Firebase.messaging.token.addOnCompleteListener(TokenCompleteListener(emitter))
        }

        private class TokenCompleteListener(private val emitter: SingleEmitter<String>) : OnCompleteListener<String> {
            override fun onComplete(task: Task<String>) {
                // A failed task and a successful task with a null result both become the same
                // generic error, so the task's own exception is not passed on.
                if (task.isSuccessful && task.result != null) {
                    emitter.onSuccess(task.result)
                } else {
                    emitter.onError(Exception("No FCM token"))
                }
            }
        }
    }

    /**
     * Compares the current epoch time in seconds against departureDate and returnDate, so both are
     * treated as seconds. The boundaries count as "during". For example, with departure 1000 and
     * return 2000, a now of 2000 gives "during" and a now of 2001 gives "after".
     */
    private fun getTravelPhase(itinerary: Itinerary): String {
        val now = Calendar.getInstance().timeInMillis / 1000
        return when {
            now < itinerary.departureDate -> "before"
            now > itinerary.returnDate -> "after"
            else -> "during"
        }
    }

    fun registerInspirationDevice(inspiration: Inspiration, deviceToken: String, bundleId: String): Observable<Unit> {
        // When the inspiration has no login id, a fresh UUID is generated and, on success,
        // persisted through saveRegistrationObservable, so later calls reuse it.
        val loginId = inspiration.loginId ?: UUID.randomUUID().toString()
        val deviceData = with(inspiration) {
            DeviceData(loginId, referenceCode, deviceToken, bundleId)
        }
        return api.registerDevice(deviceData).toObservable().flatMap {
            when {
                it.isSuccessful -> saveRegistrationObservable(inspiration.referenceCode, deviceToken, loginId, true)
                else -> Observable.error<Unit>(Exception("FCM post error"))
            }
        }
    }

    /**
     * Each itinerary is registered independently inside flatMap, so the responses may interleave.
     * A non-successful response for any itinerary errors the whole stream, and itineraries not yet
     * emitted are not registered. The DAO lookups run synchronously on whichever thread
     * subscribes.
     */
    fun registerItineraryDevices(itineraries: List<Itinerary>, deviceToken: String, bundleId: String): Observable<Unit> {
        return Observable.fromIterable(itineraries).flatMap { itinerary ->
            val loginId = itinerary.loginId ?: UUID.randomUUID().toString()
            var extraData: Pair<String?, String?>

            val userData = galsatiaDatabase.userDataDao.getUserData(itinerary.id)
            // For a nested block, the range comes from the parent's trip bounds for the block's
            // location, expressed in the parent's timezone. If either the nested record or the
            // parent is missing, no range is sent.
            if (itinerary.hasCurrentNestingConfiguration()) {
                val nested = galsatiaDatabase.nestedItineraryDao.findNested(itinerary.id)
                val parent = nested?.let { database.itineraryDao.queryForId(it.itineraryId) }

                extraData =
                        if (nested == null || parent == null) {
                            null to null
                        } else {
                            val trip = getTripBounds(parent, database.dailyDao.getByItineraryAndLocation(parent.id, nested.locationId))
                            buildTimeRange(parent.mTimeZone, trip.first, trip.second)
                        } ?: null to null
            } else {
                // For an ordinary itinerary, the range comes from the stored user data in the
                // itinerary's own timezone. Both timestamps must be present, otherwise both range
                // values are null.
                extraData = if (userData?.startTimestamp != null && userData.endTimestamp != null) {
                    buildTimeRange(itinerary.mTimeZone, userData.startTimestamp!!, userData.endTimestamp!!)
                } else null to null
            }

            val deviceData = with(itinerary) {
                val properties = DeviceProperties(extraData.first, extraData.second)
                DeviceData(loginId, refNumber, deviceToken, bundleId, properties)
            }
            api.registerDevice(deviceData).toObservable().flatMap {
                when {
                    // An itinerary whose type is "inspiration" is saved through the inspiration
                    // table instead of the itinerary table.
                    it.isSuccessful -> saveRegistrationObservable(itinerary.refNumber, deviceToken, loginId, itinerary.type == "inspiration")
                    else -> Observable.error<Unit>(Exception("FCM post error"))
                }
            }
        }
    }

    /**
     * Uses the FCM token as the analytics user id.
     */
    object TokenLogger : Consumer<String> {
        override fun accept(token: String) {
            Firebase.analytics.setUserId(token)
        }
    }

    /**
     * If the itinerary cannot be fetched, the event is still logged with a null itinerary, so the
     * operator code and phase become "Unknown". onSubscribe ignores the Disposable, so the fetch
     * cannot be cancelled from here.
     */
    fun sendAnalyticsEvent(@StringRes category: Int, @StringRes gaAction: Int, gaLabel: String? = null, gaValue: Long? = null) {
        itineraryHolder.fetchItinerary().subscribe(object : ErrorLoggingSingleObserver<Itinerary>() {
            override fun onSuccess(itinerary: Itinerary) {
                logAnalyticsEvent(category, gaAction, gaLabel, gaValue, itinerary)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                logAnalyticsEvent(category, gaAction, gaLabel, gaValue, null)
            }

            override fun onSubscribe(d: Disposable) {
            }
        })
    }

    /**
     * The label is computed with the itinerary as receiver, or with a null receiver when the fetch
     * fails. A FirstLoginException drops the event entirely instead of logging it as "Unknown".
     */
    fun sendAnalyticsEvent(@StringRes category: Int, @StringRes gaAction: Int, label: Itinerary?.() -> String? = { null }, gaValue: Long? = null) {
        itineraryHolder.fetchItinerary().subscribe(object : ErrorLoggingSingleObserver<Itinerary>() {
            override fun onSuccess(itinerary: Itinerary) {
                logAnalyticsEvent(category, gaAction, itinerary.label(), gaValue, itinerary)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                if (e !is ItineraryHolder.FirstLoginException) {
                    logAnalyticsEvent(category, gaAction, label(null), gaValue, null)
                }
            }

            override fun onSubscribe(d: Disposable) {
            }
        })
    }

    /**
     * Behaves like the first overload. A call passing only category and action would be ambiguous
     * between the two sendAnalyticsEvent overloads, so this separate name gives such calls a
     * single target.
     */
    fun sendSimpleAnalyticsEvent(@StringRes category: Int, @StringRes gaAction: Int, label: String? = null, value: Long? = null) {
        itineraryHolder.fetchItinerary().subscribe(object : ErrorLoggingSingleObserver<Itinerary>() {
            override fun onSuccess(itinerary: Itinerary) {
                logAnalyticsEvent(category, gaAction, label, value, itinerary)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                logAnalyticsEvent(category, gaAction, label, value, null)
            }

            override fun onSubscribe(d: Disposable) {
            }
        })
    }

    /**
     * The user properties are set before logEvent so that this event is attributed to the current
     * itinerary's operator and phase. The resolved category string is used as the event name, and
     * action, label and value go in as parameters. Null label or value is left out rather than
     * sent empty.
     */
    private fun logAnalyticsEvent(@StringRes categoryResId: Int, actionResId: Int, gaLabel: String?, gaValue: Long?, itinerary: Itinerary?) {
        with(Firebase.analytics) {
            setUserProperty("operator_code", itinerary?.refNumberPrefix ?: "Unknown")
            setUserProperty("phase", if (itinerary != null) getTravelPhase(itinerary) else "Unknown")

            val category = applicationContext.getString(categoryResId)
            val params = ParametersBuilder()
            params.param("action", applicationContext.getString(actionResId))

            if (gaLabel != null) {
                params.param("label", gaLabel)
            }
            if (gaValue != null) {
                params.param("value", gaValue)
            }
            logEvent(category, params.bundle)
        }
    }

    fun registerTokenForReference(token: String, refNumber: String): Observable<Unit> {
        // The current UTC offset is what gets passed in the bundleId argument position of both
        // registration calls below.
        val tz = currentUtcOffset()

        val parentItinerary = database.itineraryDao.findByRefNumber(refNumber)
        if (parentItinerary != null) {
            // Register blocks if it's a larger trip
            val nestedIds = galsatiaDatabase.nestedItineraryDao.getNested(parentItinerary.id).map { it.nestedItineraryId }
            // Nested itineraries whose isLoggedSeparately is null or false are registered together
            // with the parent. Only an explicit true excludes them.
            val nestedItineraries = database.itineraryDao.getByIds(nestedIds).filter { it.isLoggedSeparately != true }

            val allItineraries = listOf(parentItinerary) + nestedItineraries
            return registerItineraryDevices(allItineraries, token, tz)
        }

        val refTypeInspiration = database.inspirationDao.getInspirationByReference(refNumber)
        if (refTypeInspiration != null) {
            return registerInspirationDevice(refTypeInspiration, token, tz)
        }
        // When the reference matches neither an itinerary nor an inspiration, the stream completes
        // without emitting or calling the API.
        return Observable.empty()
    }

    fun saveReferenceCode(refNumber: String) {
        // Attaches the reference to subsequent Crashlytics reports.
        Firebase.crashlytics.setCustomKey("REF_CODE", refNumber)
    }

    /**
     * The caller owns the returned Disposable. A token failure is only logged as a warning and is
     * not rethrown.
     */
    fun observeGcmToken(): Disposable {
        return getGcmToken().subscribeOn(Schedulers.io()).subscribe(TokenLogger, Consumer { error ->
            LogUtils.logWarningForClass(this@FirebaseManager.javaClass, error.localizedMessage)
        })
    }

    @SuppressLint("CheckResult")
    private fun saveRegistrationObservable(refNumber: String, deviceToken: String, loginId: String, isInspiration: Boolean): Observable<Unit> {
        // fromCallable defers the database writes until subscription and emits Unit once. In the
        // itinerary branch, the holder is refreshed only after the update, so it reloads the new
        // token.
        return Observable.fromCallable {
            if (isInspiration) {
                database.inspirationDao.updateTokenAndLogin(refNumber, deviceToken, loginId)
            } else {
                database.itineraryDao.updateGcmRegistration(refNumber, deviceToken, loginId)
                itineraryHolder.refresh()
            }
        }
    }

    fun refreshRegistration(refNumber: String, oldToken: String?, bundleId: String?, force: Boolean = false): Observable<Unit> {
        return getGcmToken().flatMapObservable { token ->
            LogUtils.logInfoForClass(this@FirebaseManager.javaClass, "Current FCM Registration Token: $token")
            // The latest token is stored before the comparison, so it is saved even when
            // registration is skipped.
            sharedPreferences.edit().putString("TOKEN", token).apply()
            // Registration is skipped only when all four hold: the old token is non-empty, it
            // equals the new token, bundleId is non-null, and force is false. For example, with
            // oldToken "abc", new token "abc", a bundleId present and force false, the result is
            // an empty stream. A null bundleId or force set to true re-registers anyway.
            if (!oldToken.isNullOrEmpty() && token == oldToken && bundleId != null && !force) {
                LogUtils.logInfoForClass(this@FirebaseManager.javaClass, "FCM token didn't change.")
                Observable.empty<Unit>()
            } else {
                registerTokenForReference(token, refNumber)
            }
        }
    }
}
