package net.selravex.t3.ui

/**
 * One home tile's shape, hex background colour, route string and caption.
 */
data class HomeItemConfigBean(val shape: ItemShape, val bgColor: String, val router: String, val title: String)
