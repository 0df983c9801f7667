/*
 * One page resource: file name, source url and reassignable content text.
 */
package net.selravex.t3.beans

data class ResItem(
    val fileName: String,
    val url: String,
    var content: String
)
