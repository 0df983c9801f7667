/*
 * Converts CheckboxUiElementParam to and from a JSON object with the keys children, label, data
 * and default. Reading walks the object once, keeps each known key's value and clears that key's
 * bit in a mask. It then builds the result with the plain constructor when all four keys appeared,
 * or otherwise with the Kotlin defaults constructor, which is found by reflection and cached.
 * Writing emits all four keys in a fixed order.
 */
package net.selravex.t3.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CheckboxUiElementParamJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CheckboxUiElementParam>() {

    /**
     * The order of the names sets the indices selectName returns: 0 is children, 1 is label, 2 is
     * data and 3 is default, matching the branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("children", "label", "data",
            "default")

    private val nullableListOfUiElementParamAdapter: JsonAdapter<List<UiElementParam>?> =
            moshi.adapter<List<UiElementParam>?>(Types.newParameterizedType(List::class.java,
            UiElementParam::class.java), emptySet(), "children")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
            emptySet(), "label")

    /**
     * The constructor is looked up on the first read that lacks a key and reused after that;
     * volatile lets a value stored by one thread be seen by others.
     */
    @Volatile
    private var constructorRef: Constructor<CheckboxUiElementParam>? = null

    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("CheckboxUiElementParam").append(')')
    }

    override fun fromJson(reader: JsonReader): CheckboxUiElementParam {
        // Starts with every bit set, and a set bit means the constructor default is used for that
        // parameter. Each key found clears its bit, from bit 0 for children to bit 3 for default.
        var mask0 = -1
        var children: List<UiElementParam>? = null
        var label: String? = null
        var data: String? = null
        var default: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    children = nullableListOfUiElementParamAdapter.fromJson(reader)
                    // A key given as JSON null still clears its bit, so children becomes null
                    // rather than the default empty list.
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    label = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    data = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    default = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: JSON holding only label gives -1 and not 2, which is 0xfffffffd. Children then
        // gets emptyList, and data and default get null.
        return if (mask0 == 0xfffffff0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            CheckboxUiElementParam(
                children = children,
                label = label,
                data = data,
                default = default
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor = this.constructorRef ?:
                    CheckboxUiElementParam::class.java.getDeclaredConstructor(List::class.java,
                    String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            localConstructor.newInstance(
                children,
                label,
                data,
                default,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: CheckboxUiElementParam?) {
        requireNotNull(value_) {
            "value_ was null! Wrap in .nullSafe() to write nullable values."
        }
        // Only these four names are written; nothing from the UiElementParam superclass appears in
        // the output.
        writer.beginObject()
        writer.name("children")
        nullableListOfUiElementParamAdapter.toJson(writer, value_.children)
        writer.name("label")
        nullableStringAdapter.toJson(writer, value_.label)
        writer.name("data")
        nullableStringAdapter.toJson(writer, value_.data)
        writer.name("default")
        nullableStringAdapter.toJson(writer, value_.default)
        writer.endObject()
    }
}
