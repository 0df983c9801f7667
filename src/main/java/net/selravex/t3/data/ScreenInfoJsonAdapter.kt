/*
 * Reads and writes ScreenInfo as a JSON object with the keys title and children, passing each
 * value to an adapter fetched from Moshi at construction. fromJson records which keys appeared in
 * a bitmask. When both appeared it builds ScreenInfo directly; otherwise a cached reflected
 * constructor receives the mask so that missing parameters take their defaults. toJson always
 * writes both keys in that order.
 */
package net.selravex.t3.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ScreenInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ScreenInfo>() {
    /**
     * Indices 0 and 1 here must match the when branches in fromJson, so reordering these names
     * would swap the fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("title", "children")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "title")

    private val nullableListOfUiElementParamAdapter:
            JsonAdapter<List<UiElementParam>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, UiElementParam::class.java), emptySet(), "children")

    @Volatile
    private var constructorRef: Constructor<ScreenInfo>? = null

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("ScreenInfo").append(')')
    }

    override fun fromJson(reader: JsonReader): ScreenInfo {
        var title: String? = null
        var children: List<UiElementParam>? = null
        // Starts with every bit set; reading title clears bit 0 and reading children clears bit 1,
        // so a bit still set asks for that parameter's default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    children = nullableListOfUiElementParamAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // When both keys were seen, -1 with bits 0 and 1 cleared is 0xFFFFFFFC, which is -4;
        // seeing only title leaves -2 and takes the else path.
        if (mask0 == 0xFFFFFFFC.toInt()) {
            return ScreenInfo(
                title = title,
                children = children
            )
        } else {
            // Kotlin's default-argument constructor takes the values, the mask and a marker, and
            // the null last argument fills the marker slot; the lookup is cached so later reads
            // skip reflection.
            @Suppress("UNCHECKED_CAST") val localConstructor: Constructor<ScreenInfo> =
                this.constructorRef ?:
                        ScreenInfo::class.java.getDeclaredConstructor(String::class.java, List::class.java,
                            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                            this.constructorRef = it
                        }
            return localConstructor.newInstance(
                title,
                children,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ScreenInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("children")
        nullableListOfUiElementParamAdapter.toJson(writer, value_.children)
        writer.endObject()
    }
}
