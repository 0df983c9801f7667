/*
 * Describes one screen: a title with a preset default and its list of UI element parameters.
 */
package net.selravex.t3.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ScreenInfo(
    val title: String? = "默认标题",
    val children: List<UiElementParam>? = null,
)
