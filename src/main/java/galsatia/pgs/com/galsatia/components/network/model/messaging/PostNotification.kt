package galsatia.pgs.com.galsatia.components.network.model.messaging

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Holds push notification data
 */
@JsonClass(generateAdapter = true)
data class PostNotification(
   @Transient
   val messageId: Long = 0,
   @Json(name = "received_at")
   val receivedAt: String,
   val type: String?,
   val message: String,
   val data: NotificationData? = null
)
