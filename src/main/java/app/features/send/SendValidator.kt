/*
 * Checks a message's text and title before it is sent. validateAndToast shows any error as a toast
 * and returns false, and returns true when there is no error.
 */
package app.features.send

import android.content.Context
import android.widget.Toast
import com.galsatia.apps.redmountain.R

object SendValidator {

    /**
     * Examples: the title "Hi" with null text passes; 3001 characters of text fail, whatever the
     * title.
     */
    fun getSendError(text: String?, title: String?): Int? =
            if (text.isNullOrEmpty() && title.isNullOrEmpty())
                R.string.toast_empty_send
            else if (!text.isNullOrEmpty() && text.length > 3000)
                R.string.toast_text_too_long
            else
                null

    fun validateAndToast(context: Context, text: String?, title: String?): Boolean =
            getSendError(text, title).let {
                if (it != null) {
                    Toast.makeText(context, context.resources.getString(it), Toast.LENGTH_SHORT).show()
                    false
                } else true
            }
}
