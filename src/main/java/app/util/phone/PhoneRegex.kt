/*
 * Exposes Android's built-in phone-number pattern as a regex source string.
 */
package app.util.phone

import android.util.Patterns

/**
 * Phone-number pattern shared by the PDF link handler and the share helper.
 */
object PhoneRegex {
    val pattern: String = Patterns.PHONE.pattern()
}
