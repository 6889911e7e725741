/*
 * Maps MessageType, NotificationType and RelativeTo to their value fields and back. Writing reads
 * the enum's value, and a null enum gives null. Parsing compares the raw input with the value of
 * each listed constant in order and returns the first match. Input that matches no listed value
 * yields null instead of throwing.
 */
package app.database

import galsatia.pgs.com.galsatia.model.MessageType
import galsatia.pgs.com.galsatia.model.NotificationType
import galsatia.pgs.com.galsatia.model.RelativeTo

/**
 * Converts model enums to and from their raw values.
 */
class ModelTypeConverter {

    fun messageTypeToString(messageType: MessageType?): String? = messageType?.value

    fun notificationTypeToInt(notificationType: NotificationType?): Int? = notificationType?.value

    fun relativeToString(relativeTo: RelativeTo?): String? = relativeTo?.value

    /**
     * Only SENT, RECEIVED and NOTIFICATION can come back; any other string gives null.
     */
    fun parseMessageType(messageType: String?): MessageType? = when (messageType) {
        MessageType.SENT.value -> MessageType.SENT
        MessageType.RECEIVED.value -> MessageType.RECEIVED
        MessageType.NOTIFICATION.value -> MessageType.NOTIFICATION
        else -> null
    }

    /**
     * Only the seven listed constants can be returned; any other int gives null.
     */
    fun parseNotificationType(int: Int?): NotificationType? = when (int) {
        NotificationType.GPS.value -> NotificationType.GPS
        NotificationType.TIME.value -> NotificationType.TIME
        NotificationType.OVERLAY.value -> NotificationType.OVERLAY
        NotificationType.AUTOOPENING.value -> NotificationType.AUTOOPENING
        NotificationType.FORCE_UPDATE.value -> NotificationType.FORCE_UPDATE
        NotificationType.FLIGHTS.value -> NotificationType.FLIGHTS
        NotificationType.NOTIFY.value -> NotificationType.NOTIFY
        else -> null
    }

    /**
     * Unmatched strings give null, so callers must handle a missing RelativeTo.
     */
    fun parseRelativeTo(relativeTo: String?): RelativeTo? = when (relativeTo) {
        RelativeTo.START.value -> RelativeTo.START
        RelativeTo.END.value -> RelativeTo.END
        RelativeTo.ABSOLUTE.value -> RelativeTo.ABSOLUTE
        else -> null
    }
}
