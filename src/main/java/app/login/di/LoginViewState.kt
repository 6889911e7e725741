/*
 * Tells the view to show or hide a progress indicator.
 */
package app.login.di

import com.galsatia.apps.redmountain.R

sealed class LoginViewState {
    /**
     * text is a string resource id.
     */
    data class ShowProgress(val text: Int = R.string.checking_reference_number) : LoginViewState()
    object HideProgress : LoginViewState()
}
