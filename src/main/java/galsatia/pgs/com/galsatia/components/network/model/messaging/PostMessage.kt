/*
 * A message whose text maps to "content" and whose "sent_at" defaults to the current time as an
 * ISO string.
 */
package galsatia.pgs.com.galsatia.components.network.model.messaging

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import org.joda.time.DateTime

@JsonClass(generateAdapter = true)
data class PostMessage(
    @Json(name = "content")
    val text: String,
    @Json(name = "sent_at")
    val sentAt: String = DateTime().toDateTimeISO().toString()
)
