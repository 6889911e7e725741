/*
 * Logs a user in by reference code, loads the current itinerary's assets and user data, and sends
 * user-detail forms, all wrapped as RxJava streams over loginApi and the local DAOs. The main path
 * is loginByReference. It fetches the itinerary and its attachment size together, then checks
 * local itinerary and inspiration storage by id, saves or looks up the result, and records
 * history, the last-logged reference and analytics. Several methods start from
 * itineraryHolder.getCachedOrLoad(), so they need a current itinerary to exist. Private mapper
 * objects turn failed or empty Retrofit responses into GalsatiaApiException.
 */
package galsatia.pgs.com.galsatia.components.repository

import app.buttons.DateFormats
import app.buttons.LookupResult
import app.buttons.SettingsFlowData
import app.buttons.toDbUserData
import app.buttons.toFormRequest
import app.cache.itinerary.PreferencesStore
import app.database.DatabaseManager
import app.db.entity.DbUserData
import app.itinerary.sync.InspirationObservables
import app.itinerary.sync.PreviousEntry
import app.login.di.FormData
import app.notification.di.NotificationScheduler
import com.galsatia.apps.redmountain.R
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.Singles
import java.net.SocketTimeoutException
import retrofit2.Response
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.components.network.model.AttachmentSizeResponse
import galsatia.pgs.com.galsatia.components.network.model.FormDetailsChangesRequest
import galsatia.pgs.com.galsatia.components.network.model.ItineraryResponse
import galsatia.pgs.com.galsatia.components.network.model.NewDetailsRequest
import galsatia.pgs.com.galsatia.components.network.model.OldDetailsRequest
import galsatia.pgs.com.galsatia.components.network.model.OperatorTypeResponse
import galsatia.pgs.com.galsatia.components.network.retrofit.LoginApi
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiException
import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase
import galsatia.pgs.com.galsatia.components.services.ReferenceHistoryService
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.NotificationType
import galsatia.pgs.com.galsatia.model.inspirations.Inspiration
import galsatia.pgs.com.galsatia.rx.observables.ItineraryObservables

/**
 * Handles authentication, itinerary fetching, and post-login persistence.
 */
class LoginManager(
    private val database: DatabaseManager,
    private val galsatiaDatabase: GalsatiaDatabase,
    private val loginApi: LoginApi,
    private val itineraryObservables: ItineraryObservables,
    private val inspirationObservables: InspirationObservables,
    private val itineraryHolder: ItineraryHolder,
    private val lastLoggedHolder: PreferencesStore,
    private val referenceHistoryService: ReferenceHistoryService,
    private val notificationsHelper: NotificationScheduler,
    private val firebaseManager: FirebaseManager
) {

    /**
     * OperatorTypeResponseMapper unwraps the Retrofit Response, so a non-2xx status or a null body
     * reaches subscribers as a GalsatiaApiException rather than as a value.
     */
    fun fetchOperatorType(operatorCode: String): Single<OperatorTypeResponse> =
        loginApi.getOperatorType(operatorCode).map(OperatorTypeResponseMapper)

    /**
     * Loads the current itinerary, then zips three local reads keyed by its id. A missing user row
     * gives a null user data field, and a missing asset row gives a null image path; neither is an
     * error.
     */
    fun fetchItineraryAssets(): Single<SettingsFlowData> {
        return itineraryHolder.getCachedOrLoad().flatMap { itinerary ->
            val userData = galsatiaDatabase.userDataDao.getOptionalDataByItinerary(itinerary.id)
            val backgroundImage = database.assetDao.findAssetOptional(
                    itinerary.id,
                    "ITINERARY_BACKGROUND_IMAGE"
                )
            val logoImage = database.assetDao.findAssetOptional(
                    itinerary.id,
                    "ITINERARY_LOGO_IMAGE"
                )

            // The zip emits only after all three Singles succeed, and an error from any one of
            // them fails the whole result.
            Singles.zip(userData, backgroundImage, logoImage) { userData, backgroundImage, logoImage ->
                SettingsFlowData(
                    userData.value,
                    itinerary,
                    backgroundImage.value?.localPath,
                    logoImage.value?.localPath
                )
            }
        }
    }

    /**
     * Runs inside the map step of loginByReference, so these side effects happen once per emitted
     * inspiration result. The inspiration is stored, moved to the end of recent history and saved
     * as last logged with isInspiration set to true.
     */
    private fun handleInspiration(result: LookupResult.InspirationLookupResult): LookupResult.InspirationLookupResult {
        val referenceCode = result.inspiration.referenceCode

        saveInspiration(result.inspiration)

        // The analytics event fires only for results flagged newlyLogged. Its label lambda ignores
        // the itinerary it is given and always returns this inspiration's reference code.
        if (result.newlyLogged) {
            sendLoginEvent(R.string.ga_event_category_login, R.string.ga_event_action_inspiration_login) {
                referenceCode
            }
        }

        referenceHistoryService.moveToLastRecent(referenceCode, true)
        lastLoggedHolder.saveLastLogged(referenceCode, isInspiration = true)
        return result
    }

    /**
     * Unlike handleInspiration, nothing is stored here. The last-logged reference is saved before
     * recent history is updated.
     */
    private fun handleItinerary(result: LookupResult.ItineraryLookupResult): LookupResult.ItineraryLookupResult {
        val gid = result.itinerary.refNumber
        lastLoggedHolder.saveLastLogged(gid, isInspiration = false)
        referenceHistoryService.moveToLastRecent(result.itinerary.refNumber, false)

        if (result.newlyLogged) {
            // The label here is the itinerary's refNumberPrefix, not the full refNumber that was
            // saved above.
            sendLoginEvent(R.string.ga_event_category_login, R.string.ga_event_action_itinerary_login) {
                result.itinerary.refNumberPrefix
            }
        }
        return result
    }

    /**
     * Mutates the caller's object, so the flag is set on both the stored row and the passed
     * instance.
     */
    fun saveInspiration(inspiration: Inspiration) {
        inspiration.isSeparateInspiration = true
        database.inspirationDao.createOrUpdate(inspiration)
    }

    /**
     * Removes the current itinerary by id and refNumber, then discards the removal result and
     * emits whatever restoreLastLogged returns. That call runs inside map, on whichever thread
     * delivers the removal result.
     */
    fun observeItineraryRemoval(): Single<PreviousEntry> =
        itineraryHolder.getCachedOrLoad()
            .flatMap { itinerary ->
                itineraryObservables.removeItineraryByRef(itinerary.id, itinerary.refNumber)
            }
            .map { itineraryObservables.restoreLastLogged() }

    fun requestPasscode(formData: FormData): Completable =
        loginApi.requestPasscode(formData.toFormRequest())

    /**
     * fromCallable defers the work until subscription. Stored TIME and AUTOOPENING notifications
     * for this itinerary are deleted first, and only then is the scheduler asked to update
     * notifications, with GPS updates turned off.
     */
    fun buildItineraryLoadCompletable(itinerary: Itinerary): Completable = Completable.fromCallable {
        galsatiaDatabase.notificationDao.deleteByType(itinerary.id, NotificationType.TIME)
        galsatiaDatabase.notificationDao.deleteByType(itinerary.id, NotificationType.AUTOOPENING)
        notificationsHelper.updateItineraryNotifications(itinerary, updateGps = false)
    }

    /**
     * Replaces the user row for the itinerary. It finds the existing row and deletes it if
     * present, then inserts the new one and emits the Long returned by insertUserData. When no row
     * exists, the callable does nothing and the insert still runs.
     */
    fun saveNewUser(newUserData: DbUserData): Single<Long> =
        with(galsatiaDatabase.userDataDao) {
            getOptionalByItinerary(newUserData.itineraryId)
                .flatMap { userData ->
                    Single.fromCallable {
                        if (userData.value != null) {
                            delete(userData.value!!)
                        }
                    }
                }
                .flatMap { insertUserData(newUserData) }
        }

    /**
     * The wrapper lambda applies label only when the nullable receiver supplied by firebaseManager
     * is non-null; otherwise it yields a null label.
     */
    fun sendLoginEvent(category: Int, actionResId: Int, label: (Itinerary) -> String?) {
        firebaseManager.sendAnalyticsEvent(category, actionResId, { this?.let(label) })
    }

    /**
     * The server's itinerary id decides everything that follows. A local itinerary match takes
     * priority, and only a non-itinerary local result falls back to an inspiration lookup by the
     * same id.
     */
    fun loginByReference(referenceNumber: String): Observable<LookupResult> =
        fetchItineraryAndAttachmentSize(referenceNumber)
            .flatMap { (itinerary, attachmentSize) ->
                val ref = itinerary.id

                // A response without an id short-circuits to NotFound, carrying the reference
                // number the caller typed, and no local lookup runs.
                if (ref != null) {
                    itineraryObservables.lookupById(ref)
                        .flatMap { lookupResult ->
                            if (lookupResult is LookupResult.ItineraryLookupResult) {
                                Observable.just(lookupResult)
                            } else {
                                inspirationObservables.observeInspirationById(ref)
                            }
                        }
                        .flatMap { lookupResult ->
                            when (lookupResult) {
                                is LookupResult.NotFoundLookupResult -> {
                                    // The item is found neither as an itinerary nor as an
                                    // inspiration locally. Type "inspiration" goes through
                                    // inspirationLookup. Every other type goes through
                                    // lookupOrSave, where videos download only when exceedsLimit
                                    // is false; for a "stay" itinerary exceedsLimit receives true.
                                    if (itinerary.type == "inspiration") {
                                        itineraryObservables.inspirationLookup(itinerary)
                                            .toObservable()
                                    } else {
                                        itineraryObservables.lookupOrSave(
                                            itinerary,
                                            null,
                                            downloadVideos = !attachmentSize.exceedsLimit(itinerary.type == "stay")
                                        )
                                    }
                                }
                                is LookupResult.ItineraryLookupResult -> {
                                    // An itinerary already stored locally still goes through
                                    // lookupOrSave with the fresh server response and the same
                                    // video rule, rather than being emitted as found. Inspiration
                                    // results fall through unchanged.
                                    itineraryObservables.lookupOrSave(
                                        itinerary,
                                        null,
                                        downloadVideos = !attachmentSize.exceedsLimit(itinerary.type == "stay")
                                    )
                                }
                                else -> Observable.just(lookupResult)
                            }
                        }
                        .map { lookupResult ->
                            when (lookupResult) {
                                is LookupResult.ItineraryLookupResult -> handleItinerary(lookupResult)
                                is LookupResult.InspirationLookupResult -> handleInspiration(lookupResult)
                                else -> lookupResult
                            }
                        }

                } else {
                    Observable.just(LookupResult.NotFoundLookupResult(referenceNumber))
                }
            }

    /**
     * Splits the reference at its first hyphen. For "AB-1234" the passcode is "1234" and "AB" is
     * sent as the last field. Without a hyphen, indexOf gives -1, so substring(0, -1) throws while
     * the request is being built, before any Completable exists. Null dates stay null; other dates
     * are printed in ISO format.
     */
    fun updateUserDetails(
        referenceNumber: String,
        oldData: FormData,
        newData: FormData
    ): Completable = loginApi.userDetailsChanges(
        referenceNumber,
        FormDetailsChangesRequest(
            OldDetailsRequest(
                passcode = referenceNumber.substring(referenceNumber.indexOf("-") + 1, referenceNumber.length),
                bookingName = oldData.name,
                email = oldData.email,
                startDate = oldData.startDate?.let { DateFormats.getIsoDateFormat().print(it) },
                endDate = oldData.endDate?.let { DateFormats.getIsoDateFormat().print(it) }
            ),
            NewDetailsRequest(
                bookingName = newData.name,
                email = newData.email,
                startDate = newData.startDate?.let { DateFormats.getIsoDateFormat().print(it) },
                endDate = newData.endDate?.let { DateFormats.getIsoDateFormat().print(it) }
            ),
            referenceNumber.substring(0, referenceNumber.indexOf("-"))
        )
    )

    fun confirmUserDownload(referenceNumber: String, formData: FormData): Completable =
        loginApi.userDownloadConfirmation(referenceNumber, formData.toFormRequest())

    /**
     * The andThen steps run strictly in order, each starting only after the previous one
     * completes: save user data, rebuild notifications, then refresh the Firebase registration.
     * Any error stops the chain.
     */
    fun submitFormData(formData: FormData, agreedTermsAndConditions: Boolean): Completable =
        itineraryHolder.getCachedOrLoad().flatMapCompletable { itinerary ->
            val dbUserData = formData.toDbUserData(itinerary.id, agreedTermsAndConditions)
            galsatiaDatabase.userDataDao.saveUserData(dbUserData)
                .andThen(buildItineraryLoadCompletable(itinerary))
                .andThen(
                    firebaseManager.refreshRegistration(itinerary.refNumber, itinerary.gtm, itinerary.loginId, true).ignoreElements()
                )
        }

    /**
     * zip pairs the first emission of each call. retry(1, SocketTimeoutPredicate) resubscribes the
     * whole zip at most once and reissues both requests, and only when the error is a
     * SocketTimeoutException. A second timeout or any other error passes through.
     */
    private fun fetchItineraryAndAttachmentSize(
        referenceCode: String
    ): Observable<Pair<ItineraryResponse, AttachmentSizeResponse>> = Observables.zip(
        loginApi.getItinerary(referenceCode),
        loginApi.getAttachmentsSize(referenceCode)
    )
        .retry(1, SocketTimeoutPredicate)
        .flatMap(ItineraryResponsePairMapper)

    private object SocketTimeoutPredicate : Predicate<Throwable> {
        override fun test(it: Throwable): Boolean = it is SocketTimeoutException
    }

    /**
     * Throwing inside apply turns the mapped Single into an error carrying the HTTP code.
     */
    private object OperatorTypeResponseMapper : Function<Response<OperatorTypeResponse>, OperatorTypeResponse> {
        override fun apply(response: Response<OperatorTypeResponse>) = if (response.isSuccessful) {
            response.body() ?: throw GalsatiaApiException("Null response body", response.code())
        } else {
            throw GalsatiaApiException(response.message(), response.code())
        }
    }

    /**
     * Emits the two bodies only when both responses succeeded with non-null bodies. Otherwise the
     * itinerary response is blamed first if it failed or was empty, and only then the attachment
     * response. For example, an itinerary 200 with a body plus an attachment 500 throws with the
     * attachment's message and code 500. An attachment 200 with a null body also ends in the else
     * branch, with code 200.
     */
    private object ItineraryResponsePairMapper :
        Function<Pair<Response<ItineraryResponse>, Response<AttachmentSizeResponse>>, ObservableSource<Pair<ItineraryResponse, AttachmentSizeResponse>>> {
        override fun apply(pair: Pair<Response<ItineraryResponse>, Response<AttachmentSizeResponse>>): Observable<Pair<ItineraryResponse, AttachmentSizeResponse>> {
            return when {
                pair.first.isSuccessful && pair.first.body() != null && pair.second.isSuccessful && pair.second.body() != null ->
                    Observable.just(pair.first.body()!! to pair.second.body()!!)
                pair.first.isSuccessful.not() || pair.first.body() == null ->
                    throw GalsatiaApiException(pair.first.message(), pair.first.code())
                else ->
                    throw GalsatiaApiException(pair.second.message(), pair.second.code())
            }
        }
    }
}
