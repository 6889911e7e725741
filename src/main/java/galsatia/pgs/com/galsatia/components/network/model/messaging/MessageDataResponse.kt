/*
 * Optional payload of a message, holding only a nullable url, read through Moshi.
 */
package galsatia.pgs.com.galsatia.components.network.model.messaging

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MessageDataResponse(val url: String?)
