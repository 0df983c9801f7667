/*
 * Reads and writes InputUiElementParam as a JSON object with five optional string keys, all
 * decoded by one shared Moshi String adapter. Each name is matched by its index in options. Each
 * match clears one bit of mask0, so after the object ends the mask shows which keys were absent.
 * When all five were present, the primary constructor is called. Otherwise the cached reflective
 * defaults constructor receives the mask and fills the absent fields with their declared defaults.
 */
package net.selravex.t3.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class InputUiElementParamJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<InputUiElementParam>() {
  /**
   * Each name's position here is the index returned by selectName and used by the when branches
   * below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("hint", "inputType", "data",
      "default", "label")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "hint")

  @Volatile
  private var constructorRef: Constructor<InputUiElementParam>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("InputUiElementParam").append(')') }

  override fun fromJson(reader: JsonReader): InputUiElementParam {
    var hint: String? = null
    var inputType: String? = null
    var data: String? = null
    var default: String? = null
    var label: String? = null
    // Bit n (1, 2, 4, 8, 0x10) stands for the nth option; a set bit means that parameter was not
    // in the JSON.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          hint = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          // Because the bit is cleared even for a JSON null, an explicit "inputType": null yields
          // null rather than "text".
          inputType = nullableStringAdapter.fromJson(reader)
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
        4 -> {
          label = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -32 is -1 with the low five bits cleared. Example: JSON with only "hint" and "label" gives
    // -1 & ~1 & ~0x10 = -18, so that input takes the defaults path and inputType becomes "text".
    if (mask0 == -32) {
      return InputUiElementParam(
        hint = hint,
        inputType = inputType,
        data = data,
        default = default,
        label = label
      )
    }
    // The signature is five Strings, then the int mask, then the marker type, matching the
    // arguments passed below.
    val localConstructor: Constructor<InputUiElementParam> = this.constructorRef ?:
        InputUiElementParam::class.java.getDeclaredConstructor(String::class.java,
        String::class.java, String::class.java, String::class.java, String::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // Absent fields are passed as null placeholders; the mask tells the constructor to replace
    // them with defaults.
    return localConstructor.newInstance(
      hint,
      inputType,
      data,
      default,
      label,
      mask0,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value_: InputUiElementParam?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys go out in a fixed order. A null value goes through writer.nullValue(), and the writer's
    // serializeNulls setting decides whether its key appears.
    writer.beginObject()
    writer.name("hint")
    nullableStringAdapter.toJson(writer, value_.hint)
    writer.name("inputType")
    nullableStringAdapter.toJson(writer, value_.inputType)
    writer.name("data")
    nullableStringAdapter.toJson(writer, value_.data)
    writer.name("default")
    nullableStringAdapter.toJson(writer, value_.default)
    writer.name("label")
    nullableStringAdapter.toJson(writer, value_.label)
    writer.endObject()
  }
}
