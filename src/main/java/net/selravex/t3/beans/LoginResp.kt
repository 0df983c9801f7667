/*
 * Login response body; token is nullable, so callers must handle its absence.
 */
package net.selravex.t3.beans

data class LoginResp(
    val token: String?
)
