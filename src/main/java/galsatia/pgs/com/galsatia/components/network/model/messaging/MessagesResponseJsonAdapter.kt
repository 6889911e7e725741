/*
 * Reads and writes MessagesResponse as a JSON object with a single messages key. Each list element
 * is delegated to the MessageResponse adapter that Moshi resolves for the parameterized List type.
 * Unknown keys are skipped along with their values. A JSON null list throws during the loop, and a
 * missing key throws once the object closes.
 */
package galsatia.pgs.com.galsatia.components.network.model.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class MessagesResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MessagesResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("messages")

  /**
   * Types.newParameterizedType builds List<MessageResponse>, so Moshi returns a list adapter whose
   * elements go through the MessageResponse adapter.
   */
  private val listOfMessageResponseAdapter: JsonAdapter<List<MessageResponse>> =
      moshi.adapter<List<MessageResponse>>(Types.newParameterizedType(List::class.java,
      MessageResponse::class.java), emptySet(), "messages")

  override fun fromJson(reader: JsonReader): MessagesResponse {
    var messages: List<MessageResponse>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          messages = listOfMessageResponseAdapter.fromJson(reader)
          if (messages == null) {
            throw Util.unexpectedNull("messages", "messages", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return MessagesResponse(
        messages = messages ?: throw Util.missingProperty("messages", "messages", reader)
    )
  }

  /**
   * Passing a null response throws. Otherwise the messages key is always written, even for an
   * empty list.
   */
  override fun toJson(writer: JsonWriter, response: MessagesResponse?) {
    if (response == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("messages")
    listOfMessageResponseAdapter.toJson(writer, response.messages)
    writer.endObject()
  }

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("MessagesResponse").append(')')
  }
}
