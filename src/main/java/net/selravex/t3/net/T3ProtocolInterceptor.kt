/*
 * Rewrites requests tagged with a T3ProtocolRequest into a signed JSON POST, and passes other
 * requests through. The params are copied and given appkey, timestamp and, for typeAuthToken, the
 * user's token, then signed and sent as the body.
 */
package net.selravex.t3.net

import net.selravex.t3.logger.LogUtil
import net.selravex.t3.storage.LocalStorage
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.ByteString.Companion.encodeUtf8
import org.json.JSONObject

class T3ProtocolInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val tag = request.tag()
        if (tag is T3ProtocolRequest) {
            request = proceedT3Request(tag, request)
        }
        return chain.proceed(request)
    }

    private fun proceedT3Request(t3Request: T3ProtocolRequest, originRequest: Request): Request {
        // Reparses the params' string form into a new object, so the additions below leave the
        // request's own params unchanged.
        val paramsJson = JSONObject(t3Request.reqParams.toString())
        paramsJson.put(paramAppKey, LocalStorage.getServerConfig()?.appKey)
        paramsJson.put(paramTimestamp, System.currentTimeMillis() / 1000)

        // 添加token、生成签名
        if (t3Request.type() == typeAuthToken) {
            val loginUser = LocalStorage.getLoginUser()
            if (loginUser != null) {
                paramsJson.put(paramToken, loginUser.token)
            }
        }

        // Keys are sorted so the signature doesn't depend on insertion order. For example, keys
        // appkey, data and timestamp give "appkey=..&data=..&timestamp=..", with appSecret
        // appended directly after.
        val paramKeys = paramsJson.keys().asSequence().toList().sorted()
        val preSigData = paramKeys.joinToString(separator = "&") {
            "$it=${paramsJson.opt(it)}"
        } + LocalStorage.getServerConfig()?.appSecret
        LogUtil.v(httpLogTag, "preSigKeys: $paramKeys")

        // The sign is computed before it is added, so it never feeds into its own input.
        val sign = preSigData.encodeUtf8().md5().hex()
        paramsJson.put(paramSign, sign)

        val body = paramsJson.toString().toRequestBody(httpMediaType)
        return originRequest.newBuilder()
            .post(body)
            .build()
    }
}
