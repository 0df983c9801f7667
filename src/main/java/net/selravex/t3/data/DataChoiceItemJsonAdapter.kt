/*
 * Reads and writes DataChoiceItem as a JSON object with the keys data and label. fromJson records
 * which keys appeared in a bit mask and calls the plain constructor when both were present.
 * Otherwise it calls the defaults constructor, found by reflection and cached in constructorRef.
 * Unknown keys are skipped.
 */
package net.selravex.t3.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DataChoiceItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DataChoiceItem>() {

    /**
     * Index 0 is data and index 1 is label, matching the branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data", "label")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
            emptySet(), "data")

    @Volatile
    private var constructorRef: Constructor<DataChoiceItem>? = null

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("DataChoiceItem").append(')')
    }

    override fun fromJson(reader: JsonReader): DataChoiceItem {
        // Bit 0 stands for data and bit 1 for label; a bit left set makes the constructor use that
        // parameter's default.
        var mask0 = -1
        var data: String? = null
        var label: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    data = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    label = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // With both keys present the mask is 0xfffffffc. With only data it is 0xfffffffd, so bit 1
        // makes label take its default of null.
        return if (mask0 == 0xfffffffc.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            DataChoiceItem(
                data = data,
                label = label
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor = this.constructorRef ?:
                    DataChoiceItem::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    // Cached so that later reads with missing keys skip the reflective lookup.
                    this.constructorRef = it }
            localConstructor.newInstance(
                data,
                label,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: DataChoiceItem?) {
        requireNotNull(value_) {
            "value_ was null! Wrap in .nullSafe() to write nullable values."
        }
        // Both keys are always written, in this order, even when their values are null.
        writer.beginObject()
        writer.name("data")
        nullableStringAdapter.toJson(writer, value_.data)
        writer.name("label")
        nullableStringAdapter.toJson(writer, value_.label)
        writer.endObject()
    }
}
