/*
 * A UiElementParam tagged ViewType.Form, holding optional nested children and a label.
 */
package net.selravex.t3.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FormUiElementParam(
    val children: List<UiElementParam>? = emptyList(),
    val label: String? = null
) : UiElementParam(ViewType.Form);
