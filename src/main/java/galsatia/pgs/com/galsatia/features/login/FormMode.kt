/*
 * Login form steps, each carrying a numeric Short code.
 */
package galsatia.pgs.com.galsatia.features.login

enum class FormMode(val value: Short) { DETAILS(1), DATES(2), PASSCODE(3), REQUIRED_PERSONAL_DETAILS(4) }
