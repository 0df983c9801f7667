/*
 * An optional data and label string pair, both defaulting to null.
 */
package net.selravex.t3.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DataChoiceItem(
    val data: String? = null,
    val label: String? = null
)
