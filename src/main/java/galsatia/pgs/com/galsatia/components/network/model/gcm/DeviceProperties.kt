/*
 * Holds optional start and end date strings, read from the JSON keys startDate and endDate, and
 * both default to null.
 */
package galsatia.pgs.com.galsatia.components.network.model.gcm

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeviceProperties(
    @Json(name = "startDate")
    val startDateISO: String? = null,
    @Json(name = "endDate")
    val endDateISO: String? = null
)
