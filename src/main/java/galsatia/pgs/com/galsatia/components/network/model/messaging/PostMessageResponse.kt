/*
 * Reply carrying "received" as a Long, the "message_entry_id", and a nullable list of notification
 * entry ids.
 */
package galsatia.pgs.com.galsatia.components.network.model.messaging

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PostMessageResponse(
    @Json(name = "received")
    val timestamp: Long,
    @Json(name = "message_entry_id")
    val id: String,
    @Json(name = "notification_entry_ids")
    val notificationIds: List<String>?
)
