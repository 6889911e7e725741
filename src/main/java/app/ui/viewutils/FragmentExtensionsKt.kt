/*
 * Hides the soft keyboard using the window token of the fragment's view; requireContext throws if
 * the fragment is not attached.
 */
package app.ui.viewutils

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment

fun Fragment.hideKeyboard(): Boolean {
    val inputMethodManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    val view = this.view

    return inputMethodManager.hideSoftInputFromWindow(view?.windowToken, 0)
}
