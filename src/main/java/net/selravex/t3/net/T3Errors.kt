/*
 * Named negative result codes that a response's code field can carry.
 */
package net.selravex.t3.net

object T3Errors {
    const val CODE_NEED_CHOOSE_ENTERPRISE = -2008
    const val CODE_HANDLE_TBC = -100001
}
