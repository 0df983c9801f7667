/*
 * Base for signed requests: each path is prefixed with the configured apiUrl, read once at
 * construction.
 */
package net.selravex.t3.net

import net.selravex.t3.storage.LocalStorage
import org.json.JSONObject

abstract class T3ProtocolRequest(
    private val url: String,
    params: JSONObject,
) : BaseRequest("${LocalStorage.getServerConfig()?.apiUrl}$url", params)
