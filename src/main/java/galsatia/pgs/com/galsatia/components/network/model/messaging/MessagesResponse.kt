/*
 * Moshi model of a batch of messages held under a required list.
 */
package galsatia.pgs.com.galsatia.components.network.model.messaging

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MessagesResponse(val messages: List<MessageResponse>)
