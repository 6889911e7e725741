/*
 * Converts PostMessageResponse to and from JSON with the keys "received", "message_entry_id" and
 * "notification_entry_ids". fromJson collects each key into a nullable local and skips unknown
 * keys. It then calls the primary constructor directly, since no field has a default. The first
 * two keys are required and may not be JSON null, while the id list may be absent or null. toJson
 * writes the three keys in the same order.
 */
package galsatia.pgs.com.galsatia.components.network.model.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class PostMessageResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PostMessageResponse>() {

    private val options: JsonReader.Options = JsonReader.Options.of("received", "message_entry_id",
        "notification_entry_ids")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "timestamp")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "id")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "notificationIds")

    override fun fromJson(reader: JsonReader): PostMessageResponse {
        reader.beginObject()
        // The locals start as null so that an absent key can be told apart from a value that was
        // read once the constructor is called.
        var timestamp: Long? = null
        var id: String? = null
        var notificationIds: List<String>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> timestamp = longAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("timestamp", "received", reader)
                1 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id",
                        "message_entry_id", reader)
                // There is no null check here: an explicit null and a missing key both leave
                // notificationIds null, and the result then carries null rather than an empty
                // list.
                2 -> notificationIds = nullableListOfStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The missing-key checks run only after endObject, so a required key may appear anywhere
        // in the object, and a repeated key keeps its last value.
        return PostMessageResponse(
                timestamp = timestamp ?: throw Util.missingProperty("timestamp", "received", reader),
                id = id ?: throw Util.missingProperty("id", "message_entry_id", reader),
                notificationIds = notificationIds
        )
    }

    override fun toJson(writer: JsonWriter, value: PostMessageResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("received")
        longAdapter.toJson(writer, value.timestamp)
        writer.name("message_entry_id")
        stringAdapter.toJson(writer, value.id)
        writer.name("notification_entry_ids")
        nullableListOfStringAdapter.toJson(writer, value.notificationIds)
        writer.endObject()
    }

    override fun toString(): String = StringBuilder(41)
            .append("GeneratedJsonAdapter(").append("PostMessageResponse").append(')').toString()
}
