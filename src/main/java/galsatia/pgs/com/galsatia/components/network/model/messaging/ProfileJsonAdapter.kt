/*
 * Converts Profile to and from JSON with Moshi, mapping device_type, date_start and date_end to
 * camelCase properties. fromJson gathers the value for each key into a local and constructs the
 * Profile after the object closes. device_type and passcode are required, and every other field
 * may be null or absent. toJson emits all six keys in a fixed order.
 */
package galsatia.pgs.com.galsatia.components.network.model.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProfileJsonAdapter(
   moshi: Moshi
) : JsonAdapter<Profile>() {
   /**
    * The positions in this list are the branch numbers 0 to 5 in the when in fromJson, so the two
    * must change together.
    */
   private val options: JsonReader.Options = JsonReader.Options.of("name", "email",
      "device_type", "date_start", "date_end", "passcode")

   /**
    * One nullable adapter serves name, email, date_start and date_end.
    */
   private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "name")

   /**
    * Used for the two required fields, device_type and passcode.
    */
   private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "deviceType")

   override fun toString(): String = "GeneratedJsonAdapter(${"Profile"})"

   override fun fromJson(reader: JsonReader): Profile {
      // An unseen key leaves its local null, and a repeated key overwrites the earlier value.
      var name: String? = null
      var email: String? = null
      var deviceType: String? = null
      var dateStart: String? = null
      var dateEnd: String? = null
      var passcode: String? = null
      reader.beginObject()
      while (reader.hasNext()) {
         when (reader.selectName(options)) {
            0 -> name = nullableStringAdapter.fromJson(reader)
            1 -> email = nullableStringAdapter.fromJson(reader)
            // An explicit null for a required field throws at once, naming both the property and
            // its JSON key.
            2 -> deviceType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                  "deviceType", "device_type", reader)
            3 -> dateStart = nullableStringAdapter.fromJson(reader)
            4 -> dateEnd = nullableStringAdapter.fromJson(reader)
            5 -> passcode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                  "passcode", "passcode", reader)
            -1 -> {
               // Unknown name, skip it.
               reader.skipName()
               // Any other key is dropped together with its whole value, so unknown fields never
               // fail parsing.
               reader.skipValue()
            }
         }
      }
      reader.endObject()
      // A required key that never appeared fails here; for example, {"device_type":"x"} has no
      // passcode and throws.
      return Profile(
            name = name,
            email = email,
            deviceType = deviceType ?: throw Util.missingProperty("deviceType",
                  "device_type", reader),
            dateStart = dateStart,
            dateEnd = dateEnd,
            passcode = passcode ?: throw Util.missingProperty("passcode", "passcode",
                  reader)
      )
   }

   override fun toJson(writer: JsonWriter, value: Profile?) {
      if (value == null) {
         throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
      }
      // Nullable fields go through the nullable adapter, so a Profile with null dates serialises
      // without throwing.
      writer.beginObject()
      writer.name("name")
      nullableStringAdapter.toJson(writer, value.name)
      writer.name("email")
      nullableStringAdapter.toJson(writer, value.email)
      writer.name("device_type")
      stringAdapter.toJson(writer, value.deviceType)
      writer.name("date_start")
      nullableStringAdapter.toJson(writer, value.dateStart)
      writer.name("date_end")
      nullableStringAdapter.toJson(writer, value.dateEnd)
      writer.name("passcode")
      stringAdapter.toJson(writer, value.passcode)
      writer.endObject()
   }
}
