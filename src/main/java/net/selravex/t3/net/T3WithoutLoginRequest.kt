/*
 * A request typed typeWithoutLogin, so the interceptor signs it without adding a token.
 */
package net.selravex.t3.net

import org.json.JSONObject

class T3WithoutLoginRequest(
    private val url: String,
    private val params: JSONObject = JSONObject()
) : T3ProtocolRequest(url, params) {

    override fun type() = typeWithoutLogin
}
