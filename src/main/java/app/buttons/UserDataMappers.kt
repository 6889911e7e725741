/*
 * Turns login form data into a stored user-data record for an itinerary and into a network form
 * request, copying name and email into both.
 */
package app.buttons

import app.db.entity.DbUserData
import app.login.di.FormData
import galsatia.pgs.com.galsatia.components.network.model.FormRequest

fun FormData.toDbUserData(itineraryId: Long, passcodeRequested: Boolean): DbUserData {
    return DbUserData(
        itineraryId = itineraryId,
        passcodeRequested = passcodeRequested,
        name = name,
        email = email,
        startTimestamp = startDate?.millis,
        endTimestamp = endDate?.millis
    )
}

fun FormData.toFormRequest(): FormRequest {
    return FormRequest(
        bookingName = name,
        email = email,
        startDate = startDate?.let { DateFormats.getDashedDateFormat().print(it) },
        endDate = endDate?.let { DateFormats.getDashedDateFormat().print(it) },
        operatorCode = operatorCode
    )
}
