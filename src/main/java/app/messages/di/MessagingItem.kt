/*
 * Models the two kinds of row in the message list: a date separator and a message. Both implement
 * value equality by hand, comparing every field, with matching hashCode and toString, the same
 * behaviour a data class would give. MessageAdapter tells them apart with type checks and maps a
 * MessageItem's type to a layout.
 */
package app.messages.di

import org.joda.time.DateTime
import galsatia.pgs.com.galsatia.model.MessageType

/**
 * Sealed, so a when over MessagingItem can cover both subclasses without a fallback branch.
 */
sealed class MessagingItem {
    class Separator(val date: DateTime) : MessagingItem() {
        override fun equals(other: Any?): Boolean {
            when {
                this === other -> return true
                else -> {
                    // Joda DateTime equality compares both instant and chronology, so the same
                    // moment in two time zones gives unequal separators.
                    return other is Separator &&
                            this.date == other.date
                }
            }
        }

        override fun hashCode(): Int {
            return date.hashCode()
        }

        override fun toString(): String {
            return "Separator(date=$date)"
        }
    }

    class MessageItem(val text: String?, val type: MessageType?, val date: DateTime, val url: String?, val flightId : Int?) : MessagingItem() {
        override fun equals(other: Any?): Boolean {
            when {
                this === other -> return true
                else -> {
                    return other is MessageItem &&
                            this.text == other.text &&
                            this.type == other.type &&
                            this.date == other.date &&
                            this.url == other.url &&
                            this.flightId == other.flightId

                }
            }
        }

        override fun hashCode(): Int {
            // Standard 31-multiplier combination with null fields counting as 0; for example,
            // all-null fields except date give date.hashCode() multiplied by 31 twice.
            var result = text?.hashCode() ?: 0
            result = 31 * result + (type?.hashCode() ?: 0)
            result = 31 * result + date.hashCode()
            result = 31 * result + (url?.hashCode() ?: 0)
            result = 31 * result + (flightId?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "MessageItem(text=$text, type=$type, date=$date, url=$url, flightId=$flightId)"
        }
    }
}
