package net.selravex.t3.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Reads and writes each UiElementParam kind as its own object with a "viewType" key (a ViewType
 * name) beside its keys; the kind's adapter does the rest.
 */
class UiElementParamJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UiElementParam>() {
    private val options: JsonReader.Options = JsonReader.Options.of("viewType")

    private val viewTypes: JsonReader.Options = JsonReader.Options.of(*ViewType.values().map { it.name }.toTypedArray())

    private val adapters: Map<ViewType, JsonAdapter<out UiElementParam>> = mapOf(
        ViewType.Text to moshi.adapter(TextUiElementParam::class.java),
        ViewType.Input to moshi.adapter(InputUiElementParam::class.java),
        ViewType.CheckBox to moshi.adapter(CheckboxUiElementParam::class.java),
        ViewType.Form to moshi.adapter(FormUiElementParam::class.java),
        ViewType.RadioGroup to moshi.adapter(RadioGroupUiElementParam::class.java),
        ViewType.Image to moshi.adapter(ImageUiElementParam::class.java),
    )

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("UiElementParam").append(')')
    }

    override fun fromJson(reader: JsonReader): UiElementParam {
        // The label is looked up on a copy of the reader, so the kind's adapter reads the whole
        // object and skips viewType as an unknown key.
        var viewType: ViewType? = null
        reader.peekJson().use { peeked ->
            peeked.beginObject()
            while (viewType == null && peeked.hasNext()) {
                when (peeked.selectName(options)) {
                    0 -> {
                        val index = peeked.selectString(viewTypes)
                        if (index == -1) {
                            throw JsonDataException("Unknown viewType ${peeked.readJsonValue()} at ${reader.path}")
                        }
                        viewType = ViewType.values()[index]
                    }
                    -1 -> {
                        peeked.skipName()
                        peeked.skipValue()
                    }
                }
            }
        }
        val adapter = adapters[viewType ?: throw JsonDataException("Required viewType missing at ${reader.path}")]!!
        return adapter.fromJson(reader)!!
    }

    override fun toJson(writer: JsonWriter, value_: UiElementParam?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        val viewType = value_.viewType!!
        writer.beginObject()
        writer.name("viewType")
        writer.value(viewType.name)
        // The kind's own object is flattened into this one.
        val token = writer.beginFlatten()
        @Suppress("UNCHECKED_CAST")
        (adapters.getValue(viewType) as JsonAdapter<UiElementParam>).toJson(writer, value_)
        writer.endFlatten(token)
        writer.endObject()
    }
}
