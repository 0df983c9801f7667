/*
 * Pairs a menu entry's title with its action string as an immutable value.
 */
package net.selravex.t3.proteus

data class PageMenuItem(
    val title: String,
    val action: String,
)
