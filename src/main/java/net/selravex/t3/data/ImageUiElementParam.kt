/*
 * A UiElementParam tagged ViewType.Image carrying an optional src string.
 */
package net.selravex.t3.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ImageUiElementParam(val src: String? = null) : UiElementParam(ViewType.Image);
