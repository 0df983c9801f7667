/*
 * Reads and writes RadioGroupUiElementParam as a JSON object with "children", "data" and
 * "default". fromJson matches names by index in options. It decodes the list with an adapter for
 * List<DataChoiceItem> and the two strings with a String adapter. Each key found clears one bit of
 * mask0. If every key was present, the primary constructor builds the result. Otherwise a cached
 * reflective constructor applies defaults for the missing ones.
 */
package net.selravex.t3.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RadioGroupUiElementParamJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RadioGroupUiElementParam>() {
  private val options: JsonReader.Options = JsonReader.Options.of("children", "data", "default")

  /**
   * Built from a parameterized type so each list element is decoded as DataChoiceItem rather than
   * a generic map.
   */
  private val nullableListOfDataChoiceItemAdapter: JsonAdapter<List<DataChoiceItem>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, DataChoiceItem::class.java),
      emptySet(), "children")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "data")

  @Volatile
  private var constructorRef: Constructor<RadioGroupUiElementParam>? = null

  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("RadioGroupUiElementParam").append(')') }

  override fun fromJson(reader: JsonReader): RadioGroupUiElementParam {
    var children: List<DataChoiceItem>? = null
    var data: String? = null
    var default: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit "children": null clears the bit, so the result keeps null instead of the
          // empty-list default.
          children = nullableListOfDataChoiceItemAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          data = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          default = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -8 means bits 0 to 2 are all cleared. Example: {"data":"x"} leaves mask -1 & ~2 = -3, so
    // children falls back to an empty list.
    if (mask0 == -8) {
      return RadioGroupUiElementParam(
        children = children,
        data = data,
        default = default
      )
    }
    val localConstructor: Constructor<RadioGroupUiElementParam> = this.constructorRef ?:
        RadioGroupUiElementParam::class.java.getDeclaredConstructor(List::class.java,
        String::class.java, String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(
      children,
      data,
      default,
      mask0,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value_: RadioGroupUiElementParam?) {
    // Only non-null values are accepted; wrap with nullSafe() to write null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("children")
    nullableListOfDataChoiceItemAdapter.toJson(writer, value_.children)
    writer.name("data")
    nullableStringAdapter.toJson(writer, value_.data)
    writer.name("default")
    nullableStringAdapter.toJson(writer, value_.default)
    writer.endObject()
  }
}
