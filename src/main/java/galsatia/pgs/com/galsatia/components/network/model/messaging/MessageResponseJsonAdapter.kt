/*
 * Reads and writes MessageResponse as a JSON object whose keys are listed in options. fromJson
 * collects each field into a local. It rejects a JSON null for the four required strings at once,
 * and after the object closes it rejects any of them that never appeared. The two optional fields
 * are tracked in a bit mask, so that the cached default-argument constructor supplies defaults for
 * keys that were absent. toJson writes all six keys in a fixed order.
 */
package galsatia.pgs.com.galsatia.components.network.model.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused")
class MessageResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MessageResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("entry_id", "received_at",
      "type", "message", "notification_type", "data")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "backendId")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "notificationType")

  private val nullableMessageDataResponseAdapter: JsonAdapter<MessageDataResponse?> =
      moshi.adapter<MessageDataResponse?>(MessageDataResponse::class.java, emptySet(), "data")

  @Volatile
  private var constructorRef: Constructor<MessageResponse>? = null

  override fun fromJson(reader: JsonReader): MessageResponse {
    var backendId: String? = null
    var receivedAt: String? = null
    var type: String? = null
    var message: String? = null
    var notificationType: String? = null
    var data: MessageDataResponse? = null
    // Each set bit tells the default-argument constructor to use the default for that parameter.
    // Starting at -1 marks every parameter as absent, and only bits 4 and 5 are ever cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          backendId = stringAdapter.fromJson(reader)
          if (backendId == null) {
            throw Util.unexpectedNull("backendId", "entry_id", reader)
          }
        }
        1 -> {
          receivedAt = stringAdapter.fromJson(reader)
          if (receivedAt == null) {
            throw Util.unexpectedNull("receivedAt", "received_at", reader)
          }
        }
        2 -> {
          type = stringAdapter.fromJson(reader)
          if (type == null) {
            throw Util.unexpectedNull("type", "type", reader)
          }
        }
        3 -> {
          message = stringAdapter.fromJson(reader)
          if (message == null) {
            throw Util.unexpectedNull("message", "message", reader)
          }
        }
        4 -> {
          notificationType = nullableStringAdapter.fromJson(reader)
          // Clears bit 4, the position of notificationType among the constructor parameters, so
          // the value read here is passed through instead of the default, even when it is an
          // explicit null.
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          data = nullableMessageDataResponseAdapter.fromJson(reader)
          // Clears bit 5 for data. For example, with only data present, mask0 ends as 0xffffffdf
          // and bit 4 stays set, so notificationType takes its default.
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val localConstructor: Constructor<MessageResponse>? = this.constructorRef
    val result: MessageResponse
    val constructor: Constructor<MessageResponse>
    if (localConstructor == null) {
      // Looks up the constructor that takes the six properties followed by the int mask and a
      // DefaultConstructorMarker, matching the argument list passed below.
      constructor =
          MessageResponse::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java,
          MessageDataResponse::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER)
      this.constructorRef = constructor
    } else {
      constructor = localConstructor
    }
    // A required property that is still null here never appeared in the JSON, so missingProperty
    // is thrown. A JSON null would already have failed inside the loop. The final null fills the
    // marker parameter.
    result = constructor.newInstance(
        if (backendId === null) {
            throw Util.missingProperty("backendId", "entry_id", reader)
        } else {
            backendId
        },
        if (receivedAt === null) {
            throw Util.missingProperty("receivedAt", "received_at", reader)
        } else {
            receivedAt
        },
        if (type === null) {
            throw Util.missingProperty("type", "type", reader)
        } else {
            type
        },
        if (message === null) {
            throw Util.missingProperty("message", "message", reader)
        } else {
            message
        },
        notificationType,
        data,
        mask0,
        null
    )
    return result
  }

  override fun toJson(writer: JsonWriter, response: MessageResponse?) {
    if (response == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("entry_id")
    stringAdapter.toJson(writer, response.backendId)
    writer.name("received_at")
    stringAdapter.toJson(writer, response.receivedAt)
    writer.name("type")
    stringAdapter.toJson(writer, response.type)
    writer.name("message")
    stringAdapter.toJson(writer, response.message)
    writer.name("notification_type")
    nullableStringAdapter.toJson(writer, response.notificationType)
    writer.name("data")
    nullableMessageDataResponseAdapter.toJson(writer, response.data)
    writer.endObject()
  }

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("MessageResponse").append(')')
  }
}
