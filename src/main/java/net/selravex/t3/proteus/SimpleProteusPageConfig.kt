/*
 * Describes one page as read from page.json; nullable fields may be absent.
 */
package net.selravex.t3.proteus

data class SimpleProteusPageConfig(
    val title: String,
    val layout: String,
    val style: String?,
    val onLoad: String?,
    val menu: PageMenuItem?,
    val noBackIcon: Boolean = false,
)
