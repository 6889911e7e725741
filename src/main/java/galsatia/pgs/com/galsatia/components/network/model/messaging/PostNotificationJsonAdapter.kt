/*
 * Converts PostNotification to and from JSON with Moshi, mapping the key received_at to
 * receivedAt. fromJson stores each recognised key in a local and builds the object only after the
 * whole JSON object is read, so key order does not matter. toJson writes all four keys in a fixed
 * order. messageId is never read or written, so decoded notifications keep its default of 0.
 */
package galsatia.pgs.com.galsatia.components.network.model.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PostNotificationJsonAdapter(
   moshi: Moshi
) : JsonAdapter<PostNotification>() {
   /**
    * The position of each name here is the branch number used by the when in fromJson, so
    * reordering these names means renumbering those branches.
    */
   private val options: JsonReader.Options = JsonReader.Options.of("received_at", "type",
      "message", "data")

   /**
    * Shared by both required string fields, received_at and message.
    */
   private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "receivedAt")

   private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "type")

   private val nullableNotificationDataAdapter: JsonAdapter<NotificationData?> =
         moshi.adapter(NotificationData::class.java, emptySet(), "data")

   override fun toString(): String = "GeneratedJsonAdapter(${"PostNotification"})"

   override fun fromJson(reader: JsonReader): PostNotification {
      // Each local stays null until its key is seen, and a key that appears twice keeps its last
      // value.
      var receivedAt: String? = null
      var type: String? = null
      var message: String? = null
      var data: NotificationData? = null

      reader.beginObject()
      while (reader.hasNext()) {
         when (reader.selectName(options)) {
            // An explicit JSON null for a required field fails here, while a key that is absent
            // fails later, at construction.
            0 -> receivedAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                  "receivedAt", "received_at", reader)
            // type and data accept both an explicit null and a missing key, and each case yields
            // null.
            1 -> type = nullableStringAdapter.fromJson(reader)
            2 -> message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                  "message", "message", reader)
            3 -> data = nullableNotificationDataAdapter.fromJson(reader)
            -1 -> {
               // Unknown name, skip it.
               reader.skipName()
               // Unrecognised keys are skipped with their whole value, including nested objects,
               // so extra fields don't break parsing.
               reader.skipValue()
            }
         }
      }
      reader.endObject()
      // Required keys that never appeared are reported here; for example, {"message":"hi"} fails
      // on received_at.
      return PostNotification(
            receivedAt = receivedAt ?: throw Util.missingProperty("receivedAt", "received_at",
                  reader),
            type = type,
            message = message ?: throw Util.missingProperty("message", "message",
                  reader),
            data = data
      )
   }

   override fun toJson(writer: JsonWriter, value: PostNotification?) {
      if (value == null) {
         throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
      }
      // type and data go through nullable adapters, so null values are written without throwing.
      writer.beginObject()
      writer.name("received_at")
      stringAdapter.toJson(writer, value.receivedAt)
      writer.name("type")
      nullableStringAdapter.toJson(writer, value.type)
      writer.name("message")
      stringAdapter.toJson(writer, value.message)
      writer.name("data")
      nullableNotificationDataAdapter.toJson(writer, value.data)
      writer.endObject()
   }
}
