/*
 * Converts ImageUiElementParam to and from a JSON object whose only recognised key is "src", using
 * a Moshi String adapter. While reading, fromJson sets a bit mask that records whether "src" was
 * present. If it was, the result comes from a direct constructor call. If not, it comes from the
 * defaults-aware constructor, found by reflection and cached in constructorRef. toJson writes
 * "src" every time.
 */
package net.selravex.t3.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ImageUiElementParamJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ImageUiElementParam>() {
  private val options: JsonReader.Options = JsonReader.Options.of("src")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "src")

  @Volatile
  private var constructorRef: Constructor<ImageUiElementParam>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("ImageUiElementParam").append(')') }

  override fun fromJson(reader: JsonReader): ImageUiElementParam {
    var src: String? = null
    // Starts with all bits set; clearing bit 0 marks "src" as supplied, and any bit still set
    // tells the defaults constructor to use the declared default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null still clears the bit, so a null src overrides the default
          // instead of being replaced by it.
          src = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -2 is -1 with only bit 0 cleared, meaning every parameter was read, so no defaults are
    // needed.
    if (mask0 == -2) {
      return ImageUiElementParam(
        src = src
      )
    }
    // The reflective lookup runs only while constructorRef is null; later calls reuse the cached
    // constructor.
    val localConstructor: Constructor<ImageUiElementParam> = this.constructorRef ?:
        ImageUiElementParam::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // The trailing null fills the marker parameter that only distinguishes this constructor's
    // signature.
    return localConstructor.newInstance(
      src,
      mask0,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value_: ImageUiElementParam?) {
    // This adapter rejects null; callers needing nulls must use nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("src")
    nullableStringAdapter.toJson(writer, value_.src)
    writer.endObject()
  }
}
