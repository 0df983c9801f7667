/*
 * One manifest page, keyed by id; its res list is reassignable.
 */
package net.selravex.t3.beans

data class PageItemRes(
    val id: String,
    var res: List<ResItem>
)
