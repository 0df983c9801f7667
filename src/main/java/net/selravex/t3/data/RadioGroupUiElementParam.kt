/*
 * Holds a radio group's choice items plus data and default strings; omitted children become an
 * empty list.
 */
package net.selravex.t3.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RadioGroupUiElementParam(
    val children: List<DataChoiceItem>? = emptyList(),
    val data: String? = null,
    val default: String? = null,
) : UiElementParam(ViewType.RadioGroup)
