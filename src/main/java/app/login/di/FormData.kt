/*
 * Holds a form's name, email, optional start and end dates, and operator code.
 */
package app.login.di

import org.joda.time.DateTime

data class FormData(
    val name: String,
    val email: String,
    val startDate: DateTime?,
    val endDate: DateTime?,
    val operatorCode: String
)
