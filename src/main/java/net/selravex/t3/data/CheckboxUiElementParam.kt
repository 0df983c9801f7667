/*
 * A UiElementParam tagged ViewType.CheckBox, with optional nested children, label, data and
 * default values.
 */
package net.selravex.t3.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CheckboxUiElementParam(
    val children: List<UiElementParam>? = emptyList(),
    val label: String? = null,
    val data: String? = null,
    val default: String? = null
) : UiElementParam(ViewType.CheckBox);
