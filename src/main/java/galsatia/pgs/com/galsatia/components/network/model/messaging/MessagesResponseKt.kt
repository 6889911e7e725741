package galsatia.pgs.com.galsatia.components.network.model.messaging

import app.db.entity.DbMessage
import org.joda.time.DateTime
import galsatia.pgs.com.galsatia.model.MessageType

/**
 * DateTime parses receivedAt as an ISO-8601 string, and a string it cannot parse makes this throw.
 */
fun MessageResponse.toDbMessage(itineraryId: Long): DbMessage =
    DbMessage(
        backendId = backendId,
        itineraryId = itineraryId,
        text = message,
        type = type.toMessageType(),
        timestamp = DateTime(receivedAt).millis
    )

/**
 * Any string that does not match a known value, including null, gives null.
 */
fun String?.toMessageType(): MessageType? = when (this) {
    MessageType.SENT.value -> MessageType.SENT
    MessageType.RECEIVED.value -> MessageType.RECEIVED
    MessageType.NOTIFICATION.value -> MessageType.NOTIFICATION
    else -> null
}
