/*
 * Posts username and password to /auth/login, typed as login, so no token is added.
 */
package net.selravex.t3.net

import org.json.JSONObject

class T3LoginRequest(
    private val username: String,
    private val password: String
) : T3ProtocolRequest("/auth/login", JSONObject().apply {
    put("username", username)
    put("password", password)
}) {

    override fun type() = typeLogin
}
