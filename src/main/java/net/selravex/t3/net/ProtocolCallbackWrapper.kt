/*
 * Turns OkHttp's raw callback into a typed ProtocolCallback. Transport errors, non-2xx statuses,
 * empty bodies, unparsable JSON and negative result codes all go to onFailed with a
 * ProtocolResponse, and only a parsed response with a non-negative code reaches onSuccess. Every
 * outcome is delivered from a coroutine launched on HttpUtil.mainScope.
 */
package net.selravex.t3.net

import android.text.TextUtils
import android.util.Log
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.launch
import net.selravex.t3.AppRoutes
import net.selravex.t3.logger.LogUtil
import net.selravex.t3.storage.LocalStorage
import net.selravex.t3.utils.JsonUtil
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.apache.commons.lang3.reflect.TypeUtils

class ProtocolCallbackWrapper<T : Any>(private val src: ProtocolCallback<T>, private val baseRequest: BaseRequest) :
    Callback {

    override fun onFailure(call: Call, e: IOException) {
        LogUtil.w(httpLogTag, "#onFailure url: ${call.request().url} ${Log.getStackTraceString(e)}")
        HttpUtil.mainScope.launch {
            val resp = ProtocolResponse<T>()
            resp.code = respErrorIoE
            resp.respException = e
            resp.msg = e.message
            src.onFailed(baseRequest, resp)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        if (!response.isSuccessful) {
            // The body is never read on this path, so the response is closed here to release its
            // connection.
            response.close()
            HttpUtil.mainScope.launch {
                val resp = ProtocolResponse<T>()
                resp.code = respErrorNot2XX
                resp.msg = "HttpCode=${response.code}, " +
                        "msg: ${response.message}, " +
                        response.request.url.pathSegments.joinToString(separator = "/")
                src.onFailed(baseRequest, resp)
            }
            return
        }

        // Reads the whole body as UTF-8; a missing body gives null, which the empty check treats
        // like an empty string.
        val text = response.body?.byteString()?.string(StandardCharsets.UTF_8)
        if (TextUtils.isEmpty(text)) {
            HttpUtil.mainScope.launch {
                val resp = ProtocolResponse<T>()
                resp.code = respErrorEmpty
                resp.msg = "响应内容为空"
                src.onFailed(baseRequest, resp)
            }
            return
        }

        try {
            // Builds ProtocolResponse<X>, where X is the first type argument of src's generic
            // superclass. For example, a callback subclassing ProtocolCallback<UserBean> parses as
            // ProtocolResponse<UserBean>. A callback class without a parameterized superclass
            // fails the cast and ends in the catch as respErrorInner.
            val type = TypeUtils.parameterizeWithOwner(
                null, ProtocolResponse::class.java,
                (src.javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
            )
            val resp = JsonUtil.from<ProtocolResponse<T>>(text!!, type)
            if (resp == null) {
                HttpUtil.mainScope.launch {
                    val respFailed = ProtocolResponse<T>()
                    respFailed.code = respErrorInner
                    respFailed.msg = "data 为空"
                    src.onFailed(baseRequest, respFailed)
                }
            } else if (resp.code >= respCodeOk) {
                HttpUtil.mainScope.launch {
                    src.onSuccess(resp.data)
                }
            } else {
                HttpUtil.mainScope.launch {
                    src.onFailed(baseRequest, resp)
                    // 登录失效：清除登录用户并跳转登录页
                    if (resp.code == -2001) {
                        LocalStorage.clearLoginUser()
                        AppRoutes.toLogin()
                    }
                }
            }
        } catch (e: Exception) {
            // Catches reflection and JSON parse failures alike, reporting them as respErrorInner
            // with the exception attached.
            LogUtil.w(httpLogTag, "#onResponse url: ${call.request().url} ${Log.getStackTraceString(e)}")
            HttpUtil.mainScope.launch {
                val resp = ProtocolResponse<T>()
                resp.code = respErrorInner
                resp.msg = e.message
                resp.respException = e
                src.onFailed(baseRequest, resp)
            }
        }
    }
}
