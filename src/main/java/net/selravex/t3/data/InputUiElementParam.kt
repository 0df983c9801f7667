/*
 * Holds an input element's optional settings; inputType falls back to "text" when omitted.
 */
package net.selravex.t3.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InputUiElementParam(
    val hint: String? = null,
    val inputType: String? = "text",
    val data: String? = null,
    val default: String? = null,
    val label: String? = null,
) : UiElementParam(ViewType.Input)
