/*
 * A request whose type makes the interceptor add the user's token.
 */
package net.selravex.t3.net

import org.json.JSONObject

/**
 * T3想要发起网络请求，必须登录，并且有token
 */
class T3AuthTokenRequest(
    url: String,
    params: JSONObject = JSONObject()
) : T3ProtocolRequest(url, params) {

    override fun type() = typeAuthToken
}
