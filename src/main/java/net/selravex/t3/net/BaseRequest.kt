/*
 * Builds an OkHttp POST for one protocol call. init wraps params under the paramData key and sets
 * a random dash-free UUID as the xRequestId header. toOkRequest adds the url and a JSON body of
 * reqParams as it stands at that moment, and tags the request with this object.
 */
package net.selravex.t3.net

import java.util.UUID
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

abstract class BaseRequest(url: String, params: JSONObject) {
    private val url: String
    private val requestId: String = UUID.randomUUID().toString().replace("-", "")
    val reqParams = JSONObject()

    private val okRequest: Request.Builder = Request.Builder()

    init {
        this.url = url

        reqParams.put(paramData, params)
        okRequest.header(xRequestId, requestId)
    }

    private fun createRequest(): Request.Builder {
        val body = reqParams.toString().toRequestBody(httpMediaType)
        okRequest.url(url)
        okRequest.post(body)
        return okRequest
    }

    fun toOkRequest(): Request {
        return createRequest().tag(this).build()
    }

    abstract fun type(): Int
}
