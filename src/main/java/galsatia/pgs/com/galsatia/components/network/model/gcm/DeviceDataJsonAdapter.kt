/*
 * Converts DeviceData to and from JSON objects whose keys partly differ from the property names,
 * such as uuid for loginId and timezone for deviceTimeZone. fromJson reads keys in any order into
 * locals and records in a bit mask which defaulted properties appeared. It then builds the object
 * through the Kotlin defaults constructor, which it finds by reflection and caches. toJson writes
 * every property under its JSON key in a fixed order.
 */
package galsatia.pgs.com.galsatia.components.network.model.gcm

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DeviceDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DeviceData>() {

    /**
     * selectName returns a key's index in this list, so the when branches in fromJson depend on
     * this order. Reordering the keys without renumbering the branches would send values to the
     * wrong properties.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("uuid", "referenceNumber", "deviceToken", "timezone", "properties", "bundleId")
    /**
     * One adapter serves all five String properties, for both reading and writing.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "loginId")
    private val nullableDevicePropertiesAdapter: JsonAdapter<DeviceProperties> = moshi.adapter(DeviceProperties::class.java, emptySet(), "deviceProperties")

    /**
     * Filled on the first fromJson call and reused afterwards. Volatile lets other threads see the
     * stored constructor, and a race only repeats the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<DeviceData>? = null

    /**
     * If a key appears twice, the later value wins. Missing required keys fail only after the
     * whole object has been consumed.
     */
    override fun fromJson(reader: JsonReader): DeviceData {
        reader.beginObject()
        var loginId: String? = null
        var referenceNumber: String? = null
        var deviceToken: String? = null
        var deviceTimeZone: String? = null
        var deviceProperties: DeviceProperties? = null
        var bundleId: String? = null
        // A cleared bit tells the defaults constructor that the parameter was read from JSON.
        var mask = 0xFFFFFFFFL.toInt()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for any of the four required strings throws at once instead of being
                // stored.
                0 -> loginId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("loginId", "uuid", reader)
                1 -> referenceNumber = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("referenceNumber", "referenceNumber", reader)
                2 -> deviceToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceToken", "deviceToken", reader)
                3 -> deviceTimeZone = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceTimeZone", "timezone", reader)
                4 -> {
                    deviceProperties = nullableDevicePropertiesAdapter.fromJson(reader)
                    // Clears bit 4, the position of deviceProperties among the constructor
                    // parameters. An explicit JSON null still clears it, so the property is set to
                    // null rather than defaulted.
                    mask = mask.and(0xFFFFFFEFL.toInt())
                }
                5 -> {
                    bundleId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("bundleId", "bundleId", reader)
                    // Clears bit 5 for bundleId. If the key never appears, the bit stays set and
                    // the constructor applies the declared default. For example, JSON with only
                    // the four required keys leaves the mask at all ones.
                    mask = mask.and(0xFFFFFFDFL.toInt())
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value as well leaves the reader positioned on the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The lookup needs the parameter types in declaration order, followed by the mask int and
        // the marker type. Together these identify the synthetic defaults constructor.
        val localConstructor: Constructor<DeviceData> = this.constructorRef ?: DeviceData::class.java.getDeclaredConstructor(
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            DeviceProperties::class.java,
            String::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }
        // Required values are checked here, after reading, so an absent key is reported as a
        // missing property. The trailing null fills the marker parameter.
        return localConstructor.newInstance(
            loginId ?: throw Util.missingProperty("loginId", "uuid", reader),
            referenceNumber ?: throw Util.missingProperty("referenceNumber", "referenceNumber", reader),
            deviceToken ?: throw Util.missingProperty("deviceToken", "deviceToken", reader),
            deviceTimeZone ?: throw Util.missingProperty("deviceTimeZone", "timezone", reader),
            deviceProperties,
            bundleId,
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: DeviceData?) {
        // Null objects are refused here. Writing them needs the nullSafe wrapper named in the
        // message.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("uuid")
        stringAdapter.toJson(writer, value.loginId)
        writer.name("referenceNumber")
        stringAdapter.toJson(writer, value.referenceNumber)
        writer.name("deviceToken")
        stringAdapter.toJson(writer, value.deviceToken)
        writer.name("timezone")
        stringAdapter.toJson(writer, value.deviceTimeZone)
        writer.name("properties")
        nullableDevicePropertiesAdapter.toJson(writer, value.deviceProperties)
        writer.name("bundleId")
        stringAdapter.toJson(writer, value.bundleId)
        writer.endObject()
    }

    /**
     * Capacity 32 matches the result exactly: 20 characters for GeneratedJsonAdapter, two
     * parentheses and 10 for DeviceData.
     */
    override fun toString(): String {
        return (StringBuilder(32).append("GeneratedJsonAdapter").append('(').append("DeviceData")
            .append(')').toString())
    }
}
