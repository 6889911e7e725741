/*
 * Describes a device record sent as JSON. The properties and bundleId fields have defaults, so
 * JSON that lacks those keys still builds a DeviceData through its adapter.
 */
package galsatia.pgs.com.galsatia.components.network.model.gcm

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeviceData(
    @Json(name = "uuid") val loginId: String,
    val referenceNumber: String,
    val deviceToken: String,
    @Json(name = "timezone")
    val deviceTimeZone: String,
    @Json(name = "properties")
    val deviceProperties: DeviceProperties? = null,
    val bundleId: String = "com.example.apps.tourguide"
)
