package net.selravex.t3.data

import com.squareup.moshi.JsonClass

// Base of all UI element descriptions; the view type is kept out of serialization.
@JsonClass(generateAdapter = true)
sealed class UiElementParam(@Transient val viewType: ViewType? = null) {
}
