/*
 * Text element description with an optional label and string attributes, typed Text.
 */
package net.selravex.t3.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TextUiElementParam(
    val label: String? = null,
    val attr: Map<String, String> = emptyMap(),
) : UiElementParam(ViewType.Text)
