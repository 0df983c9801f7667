/*
 * Reads and writes TextUiElementParam as a JSON object with the keys label and attr, and skips
 * unknown keys. fromJson clears one mask bit per key it reads and calls the plain constructor only
 * when both keys appeared; otherwise the cached reflected default-argument constructor gets the
 * mask. Unlike label, attr may not be null: an explicit JSON null for it throws, while an absent
 * attr falls back to its default.
 */
package net.selravex.t3.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TextUiElementParamJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TextUiElementParam>() {
    private val options: JsonReader.Options = JsonReader.Options.of("label", "attr")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "label")

    private val mapOfStringStringAdapter: JsonAdapter<Map<String, String>> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, String::class.java),
            emptySet(), "attr")

    /**
     * Filled on the first use of the default-argument path and reused afterwards; volatile so that
     * other threads see the cached value.
     */
    @Volatile
    private var constructorRef: Constructor<TextUiElementParam>? = null

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("TextUiElementParam").append(')')
    }

    override fun fromJson(reader: JsonReader): TextUiElementParam {
        var label: String? = null
        var mask0 = -1
        var attr: Map<String, String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    label = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    // A JSON null here throws through Util.unexpectedNull naming attr, because the
                    // property is a non-null Map.
                    attr = mapOfStringStringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("attr", "attr", reader)
                    mask0 = mask0 and 0x2.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        if (mask0 == 0xFFFFFFFC.toInt()) {
            // The cast cannot fail, because bit 1 is cleared only after attr received a non-null
            // map, so a mask of -4 implies attr was set.
            return TextUiElementParam(
                label = label,
                attr = attr as Map<String, String>
            )
        } else {
            @Suppress("UNCHECKED_CAST") val localConstructor: Constructor<TextUiElementParam> =
                this.constructorRef ?:
                        TextUiElementParam::class.java.getDeclaredConstructor(String::class.java, Map::class.java,
                            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                                this.constructorRef = it
                            }
            // If only label appeared, the mask is -2, so bit 1 stays set and attr takes its
            // declared default of emptyMap().
            return localConstructor.newInstance(
                label,
                attr,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: TextUiElementParam?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("label")
        // Whether a null label keeps its key in the output depends on the writer's serializeNulls
        // setting; attr is never null.
        nullableStringAdapter.toJson(writer, value_.label)
        writer.name("attr")
        mapOfStringStringAdapter.toJson(writer, value_.attr)
        writer.endObject()
    }
}
