/*
 * Holds one required url string, parsed by NotificationDataJsonAdapter.
 */
package galsatia.pgs.com.galsatia.components.network.model.messaging

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotificationData(
    val url: String
)
