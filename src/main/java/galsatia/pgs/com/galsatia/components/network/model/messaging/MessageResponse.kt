/*
 * Moshi model of one message entry. The four plain strings are required, while notificationType
 * and data fall back to null when the JSON omits them.
 */
package galsatia.pgs.com.galsatia.components.network.model.messaging

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MessageResponse(
    @Json(name = "entry_id") val backendId: String,
    @Json(name = "received_at") val receivedAt: String, // ISO-8601 internet date/time format
    val type: String,
    val message: String,
    @Json(name = "notification_type") val notificationType: String? = null,
    val data: MessageDataResponse? = null
)
