/*
 * Groups Gson adapters: one reads longs from either string or number tokens, and one carries byte
 * arrays as Base64 text. They take effect only when registered on a GsonBuilder. The companion
 * exposes the class object.
 */
package galsatia.pgs.com.galsatia.components.network.retrofit

import android.util.Base64
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.lang.reflect.Type

/**
 * This is networking helper class which contain general things to make network requests work as expected in this project.
 * It define network serialisation adapters for items.
 */
class Networking {
    class LongTypeAdapter: TypeAdapter<Long>() {
        override fun write(writer: JsonWriter, value: Long?) {
            if (value == null) {
                writer.nullValue()
                return
            }
            // Writes a JSON number, so a value read from the string "42" is written back as the
            // bare 42.
            writer.value(value)
        }

        override fun read(reader: JsonReader): Long? {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull()
                return null
            }
            try {
                // nextString accepts both quoted and bare numeric tokens, so "42" and 42 both give
                // 42L. A value such as "4.2" or "abc" throws NumberFormatException and becomes
                // null. The token has already been consumed, so parsing continues with the next
                // value.
                val stringValue = reader.nextString()
                return java.lang.Long.valueOf(stringValue)
            } catch (e: NumberFormatException) {
                // a value that is not a number is read as null
            }
            return null
        }
    }

    class ByteArrayToBase64Serializer : JsonSerializer<ByteArray>, JsonDeserializer<ByteArray> {
        @Throws(JsonParseException::class)
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): ByteArray {
            return Base64.decode(json.asString, Base64.NO_WRAP)
        }

        override fun serialize(src: ByteArray?, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
            // NO_WRAP keeps the Base64 text on one line with no trailing newline, so it fits in a
            // single JSON string.
            return JsonPrimitive(Base64.encodeToString(src, Base64.NO_WRAP))
        }
    }

    companion object {
        val networkingClass: Class<Networking> = Networking::class.java
    }
}
