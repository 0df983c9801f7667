/*
 * Gives scripts a global Http object with a single api function that sends a named request and
 * reports the outcome through script callbacks. api reads a config object with the fields api,
 * params, onSuccess and onFailed, plus an optional showLoading flag. The params are converted to a
 * JSONObject and passed to T3HttpUtil.sendHybridRequest. Exactly one of the two protocol callbacks
 * then builds V8 arguments and calls the matching script function. A loading indicator shown
 * before sending is hidden in both outcomes, and a Closer releases each V8 value created for the
 * call.
 */
package net.selravex.t3.mapp.bridges

import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8Object
import com.eclipsesource.v8.V8Value
import com.eclipsesource.v8.utils.V8ObjectUtils
import com.google.common.io.Closer
import com.google.common.primitives.Primitives
import com.niu.box.loading.LoadingHandler
import net.selravex.t3.mapp.MiniAppActivity
import net.selravex.t3.mapp.V8Interface
import net.selravex.t3.mapp.jsonArrayToV8Array
import net.selravex.t3.mapp.jsonObjectToV8Object
import net.selravex.t3.mapp.registerFunctions
import net.selravex.t3.net.BaseRequest
import net.selravex.t3.net.ProtocolCallback
import net.selravex.t3.net.ProtocolResponse
import net.selravex.t3.net.T3HttpUtil
import net.selravex.t3.utils.JsonUtil
import org.json.JSONArray
import org.json.JSONObject

/**
 * The activity is the owner for the loading indicator, and at registration it also supplies the
 * runtime.
 */
class HttpBridge(private val miniApp: MiniAppActivity) : IHttpBridge {

    @V8Interface(jsFn = "api")
    override fun api(requestConfig: V8Object) {
        // A missing key counts as false, and getBoolean is only called when the key exists; the
        // captured flag makes each callback hide only an indicator that api showed.
        val showLoading = requestConfig.contains("showLoading") && requestConfig.getBoolean("showLoading")
        if (showLoading) {
            LoadingHandler.showLoading(miniApp)
        }
        // The params object is copied into a plain Java map, and its handle is closed by use
        // before the request goes out.
        val paramsMap = requestConfig.getObject("params").use { V8ObjectUtils.toMap(it) }
        // Both callbacks are twinned because the request config handle may be released once api
        // returns, while the HTTP callbacks run later; the looked-up handles are released here.
        val onSuccessFn = (requestConfig.getObject("onSuccess") as V8Function).use { it.twin() }
        // The cast throws if the config holds something other than a function under this key, and
        // in that case no request is sent.
        val onFailedFn = (requestConfig.getObject("onFailed") as V8Function).use { it.twin() }

        // The api string names the request, and the params map goes in as a JSONObject.
        T3HttpUtil.sendHybridRequest(
            requestConfig.getString("api"),
            JSONObject(paramsMap),
            object : ProtocolCallback<Any>() {
                override fun onSuccess(data: Any?) {
                    if (showLoading) {
                        LoadingHandler.hideLoading(miniApp)
                    }
                    // The argument array and any converted objects are registered with this Closer
                    // so that one close in the finally block releases them all.
                    val closer = Closer.create()
                    val array = closer.register(V8Array(requestConfig.runtime))
                    if (data != null) {
                        // Lists become a JS array via JSON, boxed primitives and strings are pushed directly,
                        // and any other object is serialized to a JS object; a null result calls
                        // onSuccess with no arguments.
                        if (data is List<*>) {
                            // A list takes a round trip through JSON text: for example, a list of
                            // two beans becomes a two-element JSONArray and then a V8Array, which
                            // is pushed as a single argument.
                            val dataArray = JSONArray(JsonUtil.toJson(data))
                            val arg = dataArray.jsonArrayToV8Array(requestConfig.runtime)
                            array.push(closer.register<V8Value?>(arg))
                        } else if (Primitives.isWrapperType(data.javaClass) || data.javaClass.isPrimitive || data is String) {
                            // Values such as 5, true or "ok" are pushed directly, so nothing needs
                            // registering with the closer.
                            array.push(data)
                        } else {
                            val dataObj = JSONObject(JsonUtil.toJson(data))
                            val arg = dataObj.jsonObjectToV8Object(requestConfig.runtime)
                            array.push(closer.register<V8Value?>(arg))
                        }
                    }
                    // Both twins are closed after either outcome, because only one of onSuccess
                    // and onFailed ever runs for a request; also when the script's callback throws.
                    try {
                        // The array's elements become the script callback's arguments.
                        onSuccessFn.call(null, array)
                    } finally {
                        onFailedFn.close()
                        onSuccessFn.close()
                        closer.close()
                    }
                }

                // The script's onFailed receives one argument built from the response, for example
                // {code: 500, msg: "timeout"}.
                override fun onFailed(request: BaseRequest?, response: ProtocolResponse<Any>) {
                    if (showLoading) {
                        LoadingHandler.hideLoading(miniApp)
                    }
                    val closer = Closer.create()
                    val err = closer.register(V8Object(requestConfig.runtime))
                    err.add("code", response.code)
                    err.add("msg", response.msg)
                    val array = closer.register(V8Array(requestConfig.runtime))
                    array.push(err)
                    try {
                        onFailedFn.call(null, array)
                    } finally {
                        onFailedFn.close()
                        onSuccessFn.close()
                        closer.close()
                    }
                }
            }
        )
    }

    companion object {
        /**
         * Follows the same pattern as console, publishing the object as "Http" on the activity's
         * runtime and then releasing the local handle.
         */
        fun register(miniApp: MiniAppActivity) {
            val httpBridge = HttpBridge(miniApp)
            val v8Http = V8Object(miniApp.runtime)
            registerFunctions(v8Http, httpBridge)
            miniApp.runtime.add("Http", v8Http)
            v8Http.close()
        }
    }
}
