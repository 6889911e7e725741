package app.buttons

import app.db.entity.DbUserData
import app.login.di.FormData
import galsatia.pgs.com.galsatia.components.network.model.FormRequest

/**
 * Dates are stored as epoch milliseconds. Missing dates stay null.
 */
fun FormData.toDbUserData(itineraryId: Long, passcodeRequested: Boolean): DbUserData {
    return DbUserData(
        itineraryId = itineraryId,
        passcodeRequested = passcodeRequested,
        name = name,
        email = email,
        startDate = startDate?.millis,
        endDate = endDate?.millis
    )
}

/**
 * Dates are sent as text in DateFormats.dashedDateFormat. A missing date is sent as null.
 */
fun FormData.toFormRequest(): FormRequest {
    return FormRequest(
        name = name,
        email = email,
        startDate = startDate?.let { DateFormats.dashedDateFormat.format(it) },
        endDate = endDate?.let { DateFormats.dashedDateFormat.format(it) },
        operatorCode = operatorCode
    )
}
