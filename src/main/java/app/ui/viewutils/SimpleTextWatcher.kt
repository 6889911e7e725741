/*
 * Gives TextWatcher empty default bodies, so an implementer overrides only the callbacks it needs,
 * for example just afterTextChanged.
 */
package app.ui.viewutils

import android.text.Editable
import android.text.TextWatcher

interface SimpleTextWatcher : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        // intentionally empty
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // intentionally empty
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // intentionally empty
    }
}
