/*
 * Immutable message value whose equality covers text, type, timestamp, url and flightId. hashCode
 * combines the same fields with multiplier 31. Only timestamp is non-nullable and each null field
 * adds 0, so a message with every nullable field null and timestamp 0 hashes to 0.
 */
package app.messaging.model

import galsatia.pgs.com.galsatia.model.MessageType

class Message (

    val text: String?,
    val type: MessageType?,
    val timestamp: Long,
    val url: String?,
    val flightId: Int?
) {

    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other is Message -> text == other.text &&
            type == other.type &&
            timestamp == other.timestamp &&
            url == other.url &&
            flightId == other.flightId
        else -> false
    }

    override fun hashCode(): Int {
        var result = text?.hashCode() ?: 0
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + (url?.hashCode() ?: 0)
        result = 31 * result + (flightId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Message(text=$text, type=$type, timestamp=$timestamp, url=$url, flightId=$flightId)"
    }

}
