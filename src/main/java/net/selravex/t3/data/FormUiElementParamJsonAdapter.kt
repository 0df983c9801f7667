/*
 * Reads and writes FormUiElementParam as a JSON object with the keys children and label. fromJson
 * clears one mask bit for each key found and ignores unknown keys. When both keys appeared it uses
 * the plain constructor; otherwise it uses the cached defaults constructor. Nested children go
 * through the list adapter that the given Moshi instance supplies for UiElementParam.
 */
package net.selravex.t3.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FormUiElementParamJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FormUiElementParam>() {

    /**
     * Index 0 is children and index 1 is label, matching the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("children", "label")

    private val nullableListOfUiElementParamAdapter: JsonAdapter<List<UiElementParam>?> =
            moshi.adapter<List<UiElementParam>?>(Types.newParameterizedType(List::class.java,
            UiElementParam::class.java), emptySet(), "children")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
            emptySet(), "label")

    @Volatile
    private var constructorRef: Constructor<FormUiElementParam>? = null

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("FormUiElementParam").append(')')
    }

    override fun fromJson(reader: JsonReader): FormUiElementParam {
        // Bit 0 stands for children and bit 1 for label; a bit left set tells the defaults
        // constructor to supply that default.
        var mask0 = -1
        var children: List<UiElementParam>? = null
        var label: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    children = nullableListOfUiElementParamAdapter.fromJson(reader)
                    // An explicit JSON null clears the bit, so children ends up null instead of
                    // the default empty list.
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
        // Example: an object with only label leaves 0xfffffffe. Bit 0 stays set, so children
        // becomes emptyList.
        return if (mask0 == 0xfffffffc.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            FormUiElementParam(
                children = children,
                label = label
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor = this.constructorRef ?:
                    FormUiElementParam::class.java.getDeclaredConstructor(List::class.java,
                    String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it }
            // The final null fills the marker parameter, and mask0 selects which arguments are
            // replaced by defaults.
            localConstructor.newInstance(
                children,
                label,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: FormUiElementParam?) {
        requireNotNull(value_) {
            "value_ was null! Wrap in .nullSafe() to write nullable values."
        }
        // Only children and label are written; no field from the superclass is written.
        writer.beginObject()
        writer.name("children")
        nullableListOfUiElementParamAdapter.toJson(writer, value_.children)
        writer.name("label")
        nullableStringAdapter.toJson(writer, value_.label)
        writer.endObject()
    }
}
