/*
 * Converts DeviceProperties to and from JSON objects with the keys startDate and endDate. fromJson
 * accepts the keys in any order and ignores unknown ones. It passes a bit mask to the reflected
 * defaults constructor so that absent keys take their declared defaults. toJson writes both keys
 * in a fixed order.
 */
package galsatia.pgs.com.galsatia.components.network.model.gcm

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DevicePropertiesJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DeviceProperties>() {

    /**
     * Indices 0 and 1 here map to the when branches in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("startDate", "endDate")
    /**
     * Both date properties share this adapter, and its result may be null.
     */
    private val nullableStringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "startDateISO")

    /**
     * Cached after the first lookup and shared between calls and threads.
     */
    @Volatile
    private var constructorRef: Constructor<DeviceProperties>? = null

    override fun fromJson(reader: JsonReader): DeviceProperties {
        reader.beginObject()
        var startDateISO: String? = null
        var endDateISO: String? = null
        // A cleared bit tells the defaults constructor that the parameter was read from JSON.
        var mask = 0xFFFFFFFFL.toInt()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    startDateISO = nullableStringAdapter.fromJson(reader)
                    // Clears bit 0 for startDateISO, the first constructor parameter. The value
                    // read may be null.
                    mask = mask.and(0xFFFFFFFEL.toInt())
                }
                1 -> {
                    endDateISO = nullableStringAdapter.fromJson(reader)
                    // Clears bit 1 for endDateISO. If the JSON has only endDate, the mask ends as
                    // all ones except bit 1, so startDateISO takes its default of null.
                    mask = mask.and(0xFFFFFFFDL.toInt())
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The parameter list matches the two properties, plus the mask and marker that select the
        // defaults constructor.
        val localConstructor: Constructor<DeviceProperties> = this.constructorRef ?: DeviceProperties::class.java.getDeclaredConstructor(
            String::class.java,
            String::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }
        // No property is required, so an empty JSON object yields null for both dates.
        return localConstructor.newInstance(
            startDateISO,
            endDateISO,
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: DeviceProperties?) {
        // Refuses a null object, as the DeviceData adapter does.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("startDate")
        nullableStringAdapter.toJson(writer, value.startDateISO)
        writer.name("endDate")
        nullableStringAdapter.toJson(writer, value.endDateISO)
        writer.endObject()
    }

    /**
     * Capacity 38 is the exact length: 20 characters for GeneratedJsonAdapter, two parentheses and
     * 16 for DeviceProperties.
     */
    override fun toString(): String {
        return (StringBuilder(38).append("GeneratedJsonAdapter").append('(')
            .append("DeviceProperties").append(')').toString())
    }
}
