/*
 * Converts PostMessage to and from JSON using the keys "content" and "sent_at", both read through
 * one shared string adapter. fromJson requires "content". When "sent_at" is absent, mask0 keeps
 * bit 1 set, so the cached defaults constructor fills sentAt with the current time in ISO form at
 * parse time. toJson writes both keys.
 */
package galsatia.pgs.com.galsatia.components.network.model.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PostMessageJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PostMessage>() {

    private val options: JsonReader.Options = JsonReader.Options.of("content", "sent_at")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "text")

    @Volatile
    private var constructorRef: Constructor<PostMessage>? = null

    override fun fromJson(reader: JsonReader): PostMessage {
        reader.beginObject()
        var text: String? = null
        var sentAt: String? = null
        // Bit 1 stands for sentAt and stays set, meaning use the default, unless "sent_at" is
        // read. Example: {"content":"hi"} leaves mask0 at -1 and sentAt null, so the constructor
        // substitutes the current time.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text",
                        "content", reader)
                1 -> {
                    // An explicit JSON null for sent_at is rejected here rather than replaced by
                    // the current time.
                    sentAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sentAt",
                            "sent_at", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The synthetic defaults constructor applies default values for fields left out of mask0
        val localConstructorRef: Constructor<PostMessage> = constructorRef
                ?: PostMessage::class.java.getDeclaredConstructor(String::class.java,
                        String::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
        // The trailing null fills the constructor's marker parameter, and text is checked here
        // because it has no default.
        val result: PostMessage = localConstructorRef.newInstance(
                text ?: throw Util.missingProperty("text", "content", reader), 
                sentAt, 
                mask0, 
                null)
        return result
    }

    override fun toJson(writer: JsonWriter, value: PostMessage?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("content")
        stringAdapter.toJson(writer, value.text)
        writer.name("sent_at")
        stringAdapter.toJson(writer, value.sentAt)
        writer.endObject()
    }

    override fun toString(): String = StringBuilder(33)
            .append("GeneratedJsonAdapter(").append("PostMessage").append(')').toString()
}
