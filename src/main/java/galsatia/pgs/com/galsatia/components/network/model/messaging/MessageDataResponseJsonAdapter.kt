/*
 * Converts MessageDataResponse to and from a JSON object with a single url key. Reading walks the
 * object's names and matches each against the options table. The url key accepts a string or a
 * JSON null, and any other key is skipped along with its value. Writing always emits the url key,
 * even when its value is null.
 */
package galsatia.pgs.com.galsatia.components.network.model.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class MessageDataResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MessageDataResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("url")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(),
      "url")

  override fun fromJson(reader: JsonReader): MessageDataResponse {
    var url: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the index into options, which is 0 for url, or -1 for a name not in the
      // table; a repeated url key overwrites the earlier value.
      when (reader.selectName(options)) {
        0 -> url = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return MessageDataResponse(
        url = url
    )
  }

  override fun toJson(writer: JsonWriter, response: MessageDataResponse?) {
    if (response == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("url")
    nullableStringAdapter.toJson(writer, response.url)
    writer.endObject()
  }

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("MessageDataResponse").append(')')
  }
}
