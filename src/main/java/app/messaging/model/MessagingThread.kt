/*
 * Summarises a messaging thread for an itinerary: title, preview text, message type and unread
 * count, compared by all five fields.
 */
package app.messaging.model

import galsatia.pgs.com.galsatia.model.MessageType

class MessagingThread(

    var title: String?,
    val text: String?,
    val itineraryId: Long,
    val type: MessageType?,
    val unreadCount: Int
) {

    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other is MessagingThread -> {
            title == other.title &&
                text == other.text &&
                itineraryId == other.itineraryId &&
                type == other.type &&
                unreadCount == other.unreadCount
        }
        else -> false
    }

    /**
     * title is a var and feeds the hash, so renaming a thread already stored in a HashSet or used
     * as a map key leaves it under its old hash. unreadCount is added directly as an Int.
     */
    override fun hashCode(): Int {
        var result = title?.hashCode() ?: 0
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + itineraryId.hashCode()
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + unreadCount
        return result
    }

    override fun toString(): String {
        return "MessagingThread(title=$title, text=$text, itineraryId=$itineraryId, type=$type, unreadCount=$unreadCount)"
    }

}
