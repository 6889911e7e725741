/*
 * Pairs each kind of message with a fixed string value.
 */
package galsatia.pgs.com.galsatia.model

enum class MessageType(val value: String) {
    SENT("user-message"),
    RECEIVED("email-response"),
    NOTIFICATION("notification")
}
