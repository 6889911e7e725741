/*
 * Converts a messaging-model Message into a MessageItem, wrapping its timestamp in a Joda
 * DateTime.
 */
package app.messages.di

import app.messaging.model.Message
import org.joda.time.DateTime

internal fun Message.toItem() = MessagingItem.MessageItem(
    text,
    type,
    DateTime(timestamp),
    url,
    flightId
)
