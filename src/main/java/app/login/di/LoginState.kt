/*
 * Defines the states a login flow can report. Flow states are plain steps, or steps that carry an
 * itinerary id or reference code with a newly-logged flag. Failures wrap the exception that caused
 * them.
 */
package app.login.di

sealed class LoginState {
    sealed class FlowState : LoginState() {
        object Idle : FlowState()
        object Processing : FlowState()
        object Started : FlowState()
        object Completed : FlowState()
        object Welcome : FlowState()
        object Help : FlowState()
        data class EndSettingsFlow(val itineraryId: Long, val passcodeRequested: Boolean) : FlowState()
        data class Itinerary(val itineraryId: Long, val newlyLogged: Boolean) : FlowState()
        data class Inspiration(val referenceCode: String, val newlyLogged: Boolean) : FlowState()
    }

    /**
     * Both failure subclasses override exception with their own constructor property, so callers
     * can read the cause without knowing the subclass.
     */
    sealed class LoginFailure(open val exception: Throwable) : LoginState() {
        data class UnsuccessfulLogin(override val exception: Throwable, val referenceCode: String) :
            LoginFailure(exception)

        /**
         * The reference code is private and may be null, so outside code can read only the
         * exception.
         */
        data class Other(override val exception: Throwable, private val referenceCode: String?) :
            LoginFailure(exception)
    }
}
