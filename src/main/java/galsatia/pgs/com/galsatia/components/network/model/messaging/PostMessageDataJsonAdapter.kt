/*
 * Converts PostMessageData to and from JSON with the keys "message", "profile" and
 * "notifications". fromJson reads each key into a local and records in mask0 which optional keys
 * were present. It then passes the values and the mask to PostMessageData's defaults constructor,
 * which is looked up by reflection once and cached in constructorRef. Only "message" is required,
 * and the other two fall back to their declared default of null. toJson writes the three keys in
 * fixed order and hands each value to its nested adapter.
 */
package galsatia.pgs.com.galsatia.components.network.model.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PostMessageDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PostMessageData>() {

    private val options: JsonReader.Options = JsonReader.Options.of("message", "profile",
        "notifications")

    private val postMessageAdapter: JsonAdapter<PostMessage> = moshi.adapter(PostMessage::class.java,
        emptySet(), "postMessage")

    private val nullableProfileAdapter: JsonAdapter<Profile?> = moshi.adapter(Profile::class.java,
        emptySet(), "profile")

    private val nullableListOfPostNotificationAdapter: JsonAdapter<List<PostNotification>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, PostNotification::class.java),
            emptySet(), "notifications")

    /**
     * Filled on the first parse and reused after that; it is volatile so that a constructor stored
     * by one thread is visible to the others.
     */
    @Volatile
    private var constructorRef: Constructor<PostMessageData>? = null

    override fun fromJson(reader: JsonReader): PostMessageData {
        reader.beginObject()
        var postMessage: PostMessage? = null
        var profile: Profile? = null
        var notifications: List<PostNotification>? = null
        // Each set bit tells the defaults constructor to use that parameter's default: bit 1 is
        // profile and bit 2 is notifications. Starting at -1 sets every bit, and reading a key
        // clears its bit. Example: JSON with only "message" and "profile" leaves mask0 at
        // 0xfffffffd, so notifications takes its default of null.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> postMessage = postMessageAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("postMessage", "message", reader)
                1 -> {
                    profile = nullableProfileAdapter.fromJson(reader)
                    // Clears bit 1 even when the value is a JSON null, so an explicit null is
                    // passed through as given.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    notifications = nullableListOfPostNotificationAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The synthetic defaults constructor applies default values for fields left out of mask0
        val localConstructorRef: Constructor<PostMessageData> = constructorRef
                ?: PostMessageData::class.java.getDeclaredConstructor(PostMessage::class.java,
                        Profile::class.java, List::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
        val result: PostMessageData = localConstructorRef.newInstance(
                postMessage ?: throw Util.missingProperty("postMessage", "message", reader), 
                profile, 
                notifications, 
                mask0, 
                null)
        return result
    }

    override fun toJson(writer: JsonWriter, value: PostMessageData?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("message")
        postMessageAdapter.toJson(writer, value.postMessage)
        writer.name("profile")
        nullableProfileAdapter.toJson(writer, value.profile)
        writer.name("notifications")
        nullableListOfPostNotificationAdapter.toJson(writer, value.notifications)
        writer.endObject()
    }

    override fun toString(): String = StringBuilder(37)
            .append("GeneratedJsonAdapter(").append("PostMessageData").append(')').toString()
}
