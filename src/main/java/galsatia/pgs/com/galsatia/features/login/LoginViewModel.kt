/*
 * Runs the login flow and publishes every outcome through LiveData for the screen to observe. A
 * code is first resolved to an operator, through fetchOperatorType or applyOperatorData, and that
 * operator's code is the prefix of every reference string such as "ABC-1234". A reference lookup
 * is combined with a finish-form signal, so one lookup can emit again when finishForm is called
 * later. sendForm validates the entered data and picks a request according to formMode and the
 * stored reference. Each Rx chain subscribes on the io scheduler, delivers on the main scheduler,
 * and is held in its own disposable, which is disposed before that operation restarts.
 */
package galsatia.pgs.com.galsatia.features.login

import androidx.lifecycle.LiveData
import app.db.entity.DbUserData
import app.login.di.FormData
import app.login.di.LoginViewState
import app.login.di.LoginViewState.HideProgress
import app.login.di.LoginViewState.ShowProgress
import app.login.di.toOperatorData
import app.login.di.LoginState.FlowState
import app.login.di.LoginState.LoginFailure
import app.login.di.LoginState.LoginFailure.Other
import app.login.di.LoginState.LoginFailure.UnsuccessfulLogin
import app.itinerary.sync.PreviousEntry
import app.buttons.LookupResult
import app.buttons.LookupResult.InspirationLookupResult
import app.buttons.LookupResult.ItineraryLookupResult
import app.buttons.LookupResult.NotFoundLookupResult
import app.itinerary.state.UserData
import app.util.Event
import app.util.SchedulerProvider
import com.galsatia.apps.redmountain.R
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import java.util.TimeZone
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import galsatia.pgs.com.galsatia.components.repository.LoginManager
import galsatia.pgs.com.galsatia.model.Itinerary

class LoginViewModel(
    private val schedulersProvider: SchedulerProvider,
    private val loginManager: LoginManager
) : ViewModel() {

    /**
     * There is one disposable per operation, so restarting one operation cancels only its own
     * request; onCleared disposes all of them.
     */
    private var loadDisposable: Disposable? = null
    private var operatorTypeDisposable: Disposable? = null
    private var verifyDisposable: Disposable? = null
    private var formSubmitDisposable: Disposable? = null
    private var pendingDisposable: Disposable? = null
    private var removalDisposable: Disposable? = null

    /**
     * Both reference builders read this field's code and defaultPasscode, so it must be set before
     * lookupReferenceNumber or sendForm runs.
     */
    private var operator: OperatorData? = null
    /**
     * When the operator does not log in automatically, fetchOperatorType uses this flag to choose
     * between FlowState.Started and FlowState.Completed.
     */
    private var newUser = false
    private var hasReferenceNumber = false
    /**
     * checkTermsPrompt sets this flag, and buildItineraryRequest copies it into the saved user
     * row.
     */
    private var isPasscodeHintNeeded = false
    /**
     * The removal watcher stores this value, and publishRemovalResult later reads it; reset does
     * not clear it.
     */
    private var removalResult: PreviousEntry? = null
    var itinerary: Itinerary? = null
        private set
    var referenceNumber: String? = null
        private set
    var nameAndEmail: Pair<String, String>? = null
        private set
    var dateRange: Pair<DateTime, DateTime>? = null
        private set
    var formMode: FormMode? = null
        private set
    /**
     * Reading this before updateTimeZone has run throws. It is set by loadItineraryForm, and by
     * resolveStayResult when a new stay arrives.
     */
    lateinit var timeZone: DateTimeZone
        private set
    /**
     * The subject does not replay, so only finishForm calls made while a reference lookup is
     * subscribed have any effect.
     */
    private val finishFormObservable = PublishSubject.create<Boolean>()
    private val loadingStateData = MutableLiveData<LoginViewState>()
    private val formResultStateData = MutableLiveData<Event<FlowState>>()
    private val errorStateData = MutableLiveData<Event<LoginFailure>>()
    /**
     * Despite its name, this receives the background path from loadItineraryForm and paths.first
     * from a finished stay lookup.
     */
    private val nameStateData = MutableLiveData<String>()
    /**
     * This receives the logo path and paths.second rather than an email.
     */
    private val emailStateData = MutableLiveData<String>()
    private val itineraryStateData = MutableLiveData<Pair<UserData, Itinerary>>()

    val nameState: LiveData<String>
        get() = nameStateData
    val errorState: LiveData<Event<LoginFailure>>
        get() = errorStateData
    val loadingState: LiveData<LoginViewState>
        get() = loadingStateData
    val emailState: LiveData<String>
        get() = emailStateData
    val formResultState: LiveData<Event<FlowState>>
        get() = formResultStateData
    val itineraryState: LiveData<Pair<UserData, Itinerary>>
        get() = itineraryStateData
    val hasReferenceNumberState: Boolean
        get() = hasReferenceNumber
    val isPasscodeHintNeededState: Boolean
        get() = isPasscodeHintNeeded
    val operatorData: OperatorData?
        get() = operator


    /**
     * Setting Idle here replaces any pending flow event, so the observer is not left with a stale
     * Started or Completed.
     */
    fun updateNameAndEmail(nameAndEmail: Pair<String, String>) {
        this.nameAndEmail = nameAndEmail
        formResultStateData.value = Event(FlowState.Idle)
    }

    fun finishForm() {
        finishFormObservable.onNext(true)
    }

    /**
     * The progress shown here is hidden either in this chain's own callbacks or, on auto login, by
     * the doFinally of the reference lookup that follows.
     */
    fun fetchOperatorType(code: String) {
        operatorTypeDisposable?.dispose()
        operatorTypeDisposable = loginManager.fetchOperatorType(code)
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .doOnSubscribe { loadingStateData.value = ShowProgress() }
            .subscribe({ result ->
                operator = result.toOperatorData(code)

                // Auto login skips the passcode screen. For example, with code "ABC" and
                // defaultPasscode "1234", the call looks up "ABC-1234" with no extra spinner.
                if (result.autoLogin) {
                    lookupReferenceNumber(null, false)
                } else {
                    loadingStateData.value = HideProgress
                    formResultStateData.value = Event(if (newUser) FlowState.Started else FlowState.Completed)
                }
            }, { error ->
                loadingStateData.value = HideProgress
                errorStateData.value = Event(Other(error, code))
            })
    }

    /**
     * This returns false when no itinerary has been loaded yet.
     */
    fun hasItineraryPassed(): Boolean {
        val itinerary = itinerary
        return itinerary?.isRequirePersonalDetails ?: false
    }

    /**
     * newUser is updated on every call, even when data is null. A lookup starts only when data is
     * non-null and open is true; a null open counts as false.
     */
    fun applyOperatorData(
        data: OperatorData? = null,
        referenceNumber: String? = null,
        open: Boolean? = false,
        isNewUser: Boolean = false
    ) {
        newUser = isNewUser
        if (data != null) {
            operator = data

            if (open == true) {
                // A null referenceNumber falls back to the operator's default passcode inside
                // lookupReferenceNumber.
                lookupReferenceNumber(referenceNumber)
            }
        }
    }

    fun loadItineraryForm(formMode: FormMode, formNameAndEmail: Pair<String, String>?, timeZoneId: String?) {
        // The time zone is set at once, before the asynchronous load, so it is available even if
        // the load fails.
        updateTimeZone(timeZoneId)
        this.formMode = formMode

        loadDisposable?.dispose()
        loadDisposable = loginManager.fetchItineraryAssets()
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .subscribe({ result ->
                itinerary = result.itinerary
                val userData = result.userData
                // Without user data the previous pair stays in itineraryState, and
                // createFormCompletable will then see that old pair or none.
                if (userData != null) {
                    itineraryStateData.value = Pair(userData, result.itinerary)
                }
                nameAndEmail = formNameAndEmail

                nameStateData.value = result.backgroundPath
                emailStateData.value = result.logoPath
            }, { error ->
                errorStateData.value = Event(Other(error, null))
            })
    }

    /**
     * combineLatest waits for the first lookup result. It then emits it paired with false, and
     * emits it again paired with true on each later finishForm.
     */
    fun loadItineraryByReference(referenceNumber: String, showLoading: Boolean = true) {
        verifyDisposable?.dispose()

        verifyDisposable = io.reactivex.rxkotlin.Observables.combineLatest(finishFormObservable.startWith(false),
                loginManager.loginByReference(referenceNumber))
            .observeOn(schedulersProvider.ioScheduler)
            .flatMap { (finishForm, lookupResult) ->
                // A newly logged stay itinerary gets its user data saved before the result is passed on
                if (lookupResult !is ItineraryLookupResult ||
                    !(lookupResult.newlyLogged && lookupResult.itinerary.type == "stay" && !finishForm)
                ) {
                    return@flatMap Observable.just(Pair(finishForm, lookupResult))
                }

                // A null autoLogin is stored as false, and the request takes the name, email and
                // dates entered so far.
                val request = buildItineraryRequest(lookupResult, operator?.autoLogin)
                // The original pair is passed on through StayDelayMapper only once saveNewUser
                // emits.
                loginManager.saveNewUser(request)
                    .toObservable()
                    .flatMap(StayDelayMapper(finishForm, lookupResult))
            }
            .map { (finishForm, lookupResult) ->
                when (lookupResult) {
                    is ItineraryLookupResult -> {
                        // This assignment runs on the io scheduler, before the result reaches the
                        // main thread.
                        itinerary = lookupResult.itinerary

                        // Trace: a new stay first arrives with finishForm false, and
                        // resolveStayResult turns that into true, so handleFormResult shows
                        // Processing. After finishForm the flag becomes false, so the same stay
                        // goes to FlowState.Itinerary.
                        when {
                            // A new stay gets its time zone applied here, and is routed to the
                            // Loading state only before the form finishes. Every other itinerary
                            // result always reports finishForm as false, so it goes to Itinerary.
                            lookupResult.newlyLogged && lookupResult.itinerary.type == "stay" -> resolveStayResult(finishForm, lookupResult.itinerary, lookupResult)
                            else -> Pair(false, lookupResult as LookupResult)
                        }
                    }
                    else -> Pair(finishForm, lookupResult as LookupResult)
                }
            }
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .doOnSubscribe { if (showLoading) loadingStateData.value = ShowProgress() }
            .doFinally { loadingStateData.value = HideProgress }
            .subscribe({ (finishForm, lookupResult) ->
                handleFormResult(finishForm, lookupResult)
            }, { error ->
                errorStateData.value = Event(UnsuccessfulLogin(error, referenceNumber))
            })
    }

    /**
     * hasReferenceNumber becomes true even when passcode is null, while referenceNumber keeps the
     * null. sendForm and buildItineraryRequest read that null as "no reference entered".
     */
    fun lookupReferenceNumber(passcode: String?, isVisible: Boolean = true) {
        referenceNumber = passcode
        hasReferenceNumber = true

        val code = passcode ?: operator?.defaultPasscode
        // For example, operator "ABC" with passcode null and default "0000" gives "ABC-0000".
        val referenceNumber = "${operator?.code}-$code"
        this.loadItineraryByReference(referenceNumber, showLoading = isVisible)
    }

    fun loadPersonalDetails() {
        // Set up the user removal observable
        if (formMode == null || formMode == FormMode.REQUIRED_PERSONAL_DETAILS) {
            removalDisposable?.dispose()
            removalDisposable = loginManager.observeItineraryRemoval()
                .subscribeOn(schedulersProvider.ioScheduler)
                .observeOn(schedulersProvider.mainScheduler)
                .subscribe({ previousEntry ->
                    reset()
                    // Clearing runs before the removal result is stored. That is because onCleared()
                    // disposes removalDisposable, which ends this subscription after the current
                    // item.
                    onCleared()

                    // reset leaves removalResult untouched, so the value stored here survives for
                    // publishRemovalResult.
                    removalResult = previousEntry
                    formResultStateData.value = Event(FlowState.Welcome)
                }, { error ->
                    errorStateData.value = Event(Other(error,
                        "${operator?.code}-${referenceNumber ?: operator?.defaultPasscode}"))
                })
        } else {
            formResultStateData.value = Event(FlowState.Welcome)
        }
    }

    fun publishRemovalResult() {
        // A null or unmatched entry leads to Help. Both restored flows report newlyLogged as
        // false.
        formResultStateData.value = Event(when(val result = removalResult) {
            is PreviousEntry.PreviousEntryIsItinerary -> FlowState.Itinerary(result.itineraryId, false)
            is PreviousEntry.PreviousEntryIsInspiration -> FlowState.Inspiration(result.refCode, false)
            else -> FlowState.Help
        })
    }

    /**
     * This runs only after a successful sendForm with no formMode. Its finishForm call makes an
     * active reference lookup emit again with true.
     */
    private fun checkTermsPrompt() {
        // If no reference number was given and the operator requires a passcode entry, show the hint
        if (referenceNumber == null && operator?.autoLogin == false) {
            isPasscodeHintNeeded = true
        }
        finishForm()
    }

    /**
     * The finishForm flag decides whether an itinerary result shows Processing or opens the
     * itinerary.
     */
    private fun handleFormResult(finishForm: Boolean, result: LookupResult) {
        loadingStateData.value = HideProgress
        when (result) {
            is ItineraryLookupResult -> {
                if (finishForm) {
                    // When paths is null, both LiveData values are cleared to null.
                    nameStateData.value = result.paths?.first
                    emailStateData.value = result.paths?.second

                    formResultStateData.value = Event(FlowState.Processing)
                } else {
                    formResultStateData.value = Event(FlowState.Itinerary(result.itinerary.id, result.newlyLogged))
                }
            }
            is InspirationLookupResult -> {
                formResultStateData.value = Event(FlowState.Inspiration(result.inspiration.referenceCode, result.newlyLogged))
            }
            is NotFoundLookupResult -> {
                // A lookup that finds nothing is reported as an error carrying the reference that
                // was tried.
                val unknownRefNumberException = Exception("Unknown reference number")
                errorStateData.value = Event(Other(unknownRefNumberException, result.refNumber))
            }
        }
    }

    /**
     * Calls super.onCleared() and disposes every subscription this model holds. loadPersonalDetails also
     * calls it directly as part of a reset.
     */
    public override fun onCleared() {
        super.onCleared()
        loadDisposable?.dispose()
        operatorTypeDisposable?.dispose()
        verifyDisposable?.dispose()
        formSubmitDisposable?.dispose()
        pendingDisposable?.dispose()
        removalDisposable?.dispose()
    }

    /**
     * When no label is given, the default label function returns null for any itinerary.
     */
    fun sendAnalyticsEvent(category: Int, action: Int, label: (Itinerary) -> String? = {null}) {
        loginManager.sendLoginEvent(category, action, label)
    }

    fun sendForm(dates: Pair<DateTime, DateTime>?) {
        formSubmitDisposable?.dispose()
        // dateRange is stored before validation, so it persists even when the form is rejected.
        dateRange = dates
        // buildFormData has already posted the error when it returns null.
        val formData = buildFormData() ?: return

        // Build the correct request based on which mode we're in
        val submit = when {
            formMode != null -> createFormCompletable(formMode!!, formData)
            referenceNumber != null || operator?.autoLogin == true ->
                loginManager.confirmUserDownload("${operator?.code}" +
                        "-${referenceNumber ?: operator?.defaultPasscode}", formData)
            else -> loginManager.requestPasscode(formData)
        }
        // The flag is true unless a non-PASSCODE mode has a reference. For example, formMode null
        // with reference "1234" gives false, PASSCODE gives true, and a null reference gives true.
        formSubmitDisposable = submit.andThen(loginManager.submitFormData(formData,
                !(formMode != FormMode.PASSCODE && referenceNumber != null)))
            .subscribeOn(schedulersProvider.ioScheduler)
            .observeOn(schedulersProvider.mainScheduler)
            .doOnSubscribe { loadingStateData.value = ShowProgress(text = R.string.loading) }
            .doFinally { loadingStateData.value = HideProgress }
            .subscribe({
                when (formMode) {
                    null -> checkTermsPrompt()
                    else -> {
                        // EndSettingsFlow is posted only if loadItineraryForm has delivered an
                        // itinerary; otherwise success shows nothing.
                        val itinerary = itineraryState.value?.second
                        if (itinerary != null) {
                            formResultStateData.value = Event(FlowState.EndSettingsFlow(itinerary.id, formMode == FormMode.PASSCODE))
                        }
                    }
                }
            }, { error ->
                val unknownRefNumberException = Exception("Couldn't send form")
                // The original error is dropped and a generic exception is reported, tagged with
                // the reference string.
                errorStateData.value = Event(Other(unknownRefNumberException,
                    "${operator?.code}-${referenceNumber ?: operator?.defaultPasscode}"))
            })
    }

    /**
     * itineraryState is read when this is called, not when the Completable is subscribed.
     */
    fun createFormCompletable(mode: FormMode, formData: FormData): Completable = when (mode) {
        FormMode.PASSCODE -> loginManager.requestPasscode(formData)
        FormMode.DETAILS, FormMode.REQUIRED_PERSONAL_DETAILS -> {
            // We're going to need to submit the user details for the specific reference number/itinerary
            val itinerary = itineraryState.value?.second
            val userData = itineraryState.value?.first
            // This mode needs both a reference number and loaded user data. Without them the
            // completable completes with an error when subscribed.
            if (itinerary?.refNumber == null || userData == null) {
                // The error surfaces only on subscription, through sendForm's error callback.
                Completable.error(IllegalStateException("${itinerary?.refNumber} $userData"))
            }
            else if (userData.name == null || userData.email == null) {
                // When stored name or email is missing, the download is confirmed instead of
                // updating the user details.
                loginManager.confirmUserDownload(itinerary.refNumber, formData)
            } else {
                submitItinerary(itinerary, userData, formData)
            }
        }
        FormMode.DATES -> {
            val itinerary = itineraryState.value?.second
            val userData = itineraryState.value?.first
            // DATES mode has no fallback: a missing name or email always fails.
            if (itinerary == null || userData == null || userData.name == null || userData.email == null) {
                Completable.error(IllegalStateException("Hotel name or email not loaded: ${itinerary?.refNumber} $userData"))
            } else {
                submitItinerary(itinerary, userData, formData)
            }
        }
    }

    /**
     * Each field falls back in turn: values entered here, then the loaded user data, then an empty
     * string. The operator code falls back to the itinerary's refNumberPrefix.
     */
    fun buildFormData(): FormData? {
        val name = nameAndEmail?.first ?: (itineraryState.value?.first)?.name ?: ""
        val email = nameAndEmail?.second ?: (itineraryState.value?.first)?.email ?: ""
        val start = dateRange?.first
        val endDate = dateRange?.second
        val code = operator?.code ?: (itineraryState.value?.second)?.refNumberPrefix ?: ""
        val formData = FormData(name, email, start, endDate, code)

        // isBlank also rejects whitespace such as "  ". The dates may be null and are not checked.
        return if (formData.name.isBlank() || formData.email.isBlank() || formData.operatorCode.isBlank()) {
            errorStateData.value = Event(Other(Exception("Missing form data: $formData"),
                "${formData.operatorCode}-${referenceNumber ?: operator?.defaultPasscode}"))
            null
        } else {
            formData
        }
    }

    /**
     * The first FormData describes the stored user and is sent alongside the new form data.
     * Callers check that name and email are non-null before calling.
     */
    private fun submitItinerary(itinerary: Itinerary, userData: UserData, formData: FormData): Completable {
        return loginManager.updateUserDetails(itinerary.refNumber, FormData(
            name = userData.name!!,
            email = userData.email!!,
            startDate = (userData.createdAt?.let { DateTime(it.toLong(), DateTimeZone.forTimeZone(TimeZone.getTimeZone(itinerary.mTimeZone ?: TimeZone.getDefault().id))) }),
            endDate = (userData.updatedAt?.let { DateTime(it.toLong(), DateTimeZone.forTimeZone(TimeZone.getTimeZone(itinerary.mTimeZone ?: TimeZone.getDefault().id))) }),
            operatorCode = itinerary.refNumberPrefix
        ), formData)
    }

    /**
     * It is called only for stays, so the flag is the inverse of finishForm. It also changes
     * timeZone from the io thread.
     */
    private fun resolveStayResult(finishForm: Boolean, itinerary: Itinerary,
                                  result: ItineraryLookupResult): Pair<Boolean, ItineraryLookupResult> {
        updateTimeZone(itinerary.mTimeZone)
        return Pair(
            if (finishForm) false else itinerary.type == "stay",
            result
        )
    }

    fun updateTimeZone(timeZoneId: String?) {
        // A null id uses the device default; an unrecognised id becomes GMT through
        // TimeZone.getTimeZone.
        timeZone = DateTimeZone.forTimeZone(TimeZone.getTimeZone(timeZoneId ?: TimeZone.getDefault().id))
    }

    /**
     * The third argument is true when no passcode was entered. The dates are stored as epoch
     * millis and are null when not chosen.
     */
    private fun buildItineraryRequest(lookupResult: ItineraryLookupResult,
                                      autoLogin: Boolean?) = DbUserData(
        0L,
        lookupResult.itinerary.id,
        referenceNumber == null,
        autoLogin == true,
        isPasscodeHintNeeded,
        nameAndEmail?.first,
        nameAndEmail?.second,
        dateRange?.first?.millis,
        dateRange?.second?.millis
    )

    /**
     * Only entered data and progress are cleared. operator, newUser, timeZone, removalResult and
     * itineraryState all keep their values.
     */
    private fun reset() {
        loadingStateData.value = HideProgress
        itinerary = null
        hasReferenceNumber = false
        referenceNumber = null
        nameStateData.value = null
        emailStateData.value = null
        isPasscodeHintNeeded = false
        nameAndEmail = null
        dateRange = null
        formMode = null
    }

}
