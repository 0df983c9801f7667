package net.selravex.t3.data

// Base of all UI element descriptions; the view type is kept out of serialization.
sealed class UiElementParam(@Transient val viewType: ViewType? = null) {
}
