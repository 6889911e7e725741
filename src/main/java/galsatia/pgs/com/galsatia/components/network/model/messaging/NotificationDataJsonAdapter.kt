/*
 * Converts NotificationData to and from a JSON object with one required "url" key. fromJson walks
 * the object's keys, keeps the last "url" value seen and skips every other key. It builds the
 * result only after the object closes. toJson writes that single key back out.
 */
package galsatia.pgs.com.galsatia.components.network.model.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class NotificationDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<NotificationData>() {

    /**
     * selectName returns 0 for "url" and -1 for any other key, and that index picks the branch in
     * the when below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("url")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "url")

    override fun fromJson(reader: JsonReader): NotificationData {
        reader.beginObject()
        var url: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for url fails here, while an absent url fails later, when
                // the object is built.
                0 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url",
                        reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return NotificationData(
                url = url ?: throw Util.missingProperty("url", "url", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: NotificationData?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        writer.endObject()
    }

    override fun toString(): String = StringBuilder(38)
            .append("GeneratedJsonAdapter(").append("NotificationData").append(')')
            .toString()
}
