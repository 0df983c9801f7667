package net.selravex.t3.net

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.google.gson.JsonElement
import java.io.File
import java.lang.reflect.Type
import java.net.InetAddress
import kotlinx.coroutines.launch
import net.selravex.exceptions.ExceptionHandler
import net.selravex.t3.beans.EnterpriseBean
import net.selravex.t3.beans.LoginUser
import net.selravex.t3.beans.MiniAppManifestBean
import net.selravex.t3.logger.LogUtil
import net.selravex.t3.storage.LocalStorage
import net.selravex.t3.ui.LoginEnterpriseSelectionFragment
import net.selravex.t3.ui.OnEnterpriseSelectedListener
import net.selravex.t3.utils.JsonUtil
import okhttp3.Dns
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import org.apache.commons.lang3.reflect.TypeUtils
import org.json.JSONObject

/**
 * The T3 API calls and the resource downloads, on HttpUtil's client.
 */
object T3HttpUtil {
    /**
     * HttpUtil's client; after loadLocalHosts the same client resolving the local hosts first.
     */
    @Volatile
    private var okHttpClient: OkHttpClient = HttpUtil.okHttpClient

    /**
     * A user of several enterprises (-2008) picks one in a bottom sheet on activity and is logged in
     * with it; closing the sheet without a choice ends in onFailed with T3Errors.CODE_HANDLE_TBC.
     */
    fun login(username: String, password: String, callback: ProtocolCallback<LoginUser>, activity: FragmentActivity) {
        // The reply's data is a user or, for -2008, an array of enterprises: read as JSON first.
        send(T3LoginRequest(username, password), object : ProtocolCallback<JsonElement>() {
            override fun onSuccess(data: JsonElement?) {
                callback.onSuccess(data?.let { JsonUtil.from(it.toString(), LoginUser::class.java) })
            }

            override fun onFailed(request: BaseRequest?, response: ProtocolResponse<JsonElement>) {
                val enterprises: Array<EnterpriseBean>? = if (response.code == T3Errors.CODE_NEED_CHOOSE_ENTERPRISE) {
                    JsonUtil.from(response.data.toString(), Array<EnterpriseBean>::class.java)
                } else null
                if (enterprises == null) {
                    callback.onFailed(request, ProtocolResponse<LoginUser>().also {
                        it.code = response.code
                        it.msg = response.msg
                        it.respException = response.respException
                    })
                } else {
                    chooseEnterprise(activity, enterprises.toList(), request, callback)
                }
            }
        })
    }

    private fun chooseEnterprise(
        activity: FragmentActivity, enterprises: List<EnterpriseBean>, request: BaseRequest?,
        callback: ProtocolCallback<LoginUser>
    ) {
        var chosen = false
        val sheet = LoginEnterpriseSelectionFragment.newInstance(enterprises)
        sheet.onEnterpriseSelectedListener = object : OnEnterpriseSelectedListener {
            override fun onEnterpriseSelected(enterpriseBean: EnterpriseBean) {
                chosen = true
                send(T3LoginWithEnterpriseRequest(enterpriseBean), callback)
            }
        }
        // The sheet goes away after a choice too, but then chosen is already set.
        sheet.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY && !chosen) {
                callback.onFailed(request, ProtocolResponse<LoginUser>().also {
                    it.code = T3Errors.CODE_HANDLE_TBC
                    it.msg = "未选择登录企业"
                })
            }
        })
        sheet.show(activity.supportFragmentManager, "enterprise")
    }

    /**
     * A mini-app's API call, with the login token.
     */
    fun <T : Any> sendHybridRequest(api: String, params: JSONObject, callback: ProtocolCallback<T>) {
        send(T3AuthTokenRequest(api, params), callback)
    }

    fun <T : Any> sendForgetPasswordSmsCode(mobile: String, callback: ProtocolCallback<T>) {
        send(T3WithoutLoginRequest("/auth/sms/send", JSONObject().put("mobile", mobile)), callback)
    }

    fun <T : Any> resetPasswordBySmsCode(mobile: String, code: String, password: String, callback: ProtocolCallback<T>) {
        send(
            T3WithoutLoginRequest(
                "/auth/password/reset",
                JSONObject().put("mobile", mobile).put("code", code).put("password", password)
            ), callback
        )
    }

    private fun <T : Any> send(request: BaseRequest, callback: ProtocolCallback<T>) {
        // A missing or bad apiUrl fails here, before any call: it goes to onFailed like an IO error.
        val okRequest = try {
            request.toOkRequest()
        } catch (e: IllegalArgumentException) {
            HttpUtil.mainScope.launch {
                callback.onFailed(request, ProtocolResponse<T>().also {
                    it.code = respErrorIoE
                    it.msg = e.message
                    it.respException = e
                })
            }
            return
        }
        okHttpClient.newCall(okRequest).enqueue(ProtocolCallbackWrapper(callback, request))
    }

    /**
     * Blocking form of the API calls: the reply with its data as dataType, or null when the call
     * fails.
     */
    fun <T> execute(request: BaseRequest, dataType: Type): ProtocolResponse<T>? = try {
        body(request.toOkRequest()) {
            JsonUtil.from<ProtocolResponse<T>>(it.string(), TypeUtils.parameterize(ProtocolResponse::class.java, dataType))
        }
    } catch (e: Exception) {
        LogUtil.w(httpLogTag, "execute %s", e)
        null
    }

    /**
     * Blocking: the manifest text at resUrl, or null when it can't be had.
     */
    fun getNewManifest(resUrl: String?): String? = try {
        resUrl?.let { url -> body(Request.Builder().url(resourceUrl(url)).build()) { it.string() } }
    } catch (e: Exception) {
        ExceptionHandler.handleException("getNewManifest $resUrl", e)
        null
    }

    /**
     * Blocking: the build number of the server's current manifest, or -1.
     */
    fun getManifestVersion(): Long {
        val manifest = getNewManifest(LocalStorage.getServerConfig()?.resUrl) ?: return -1
        val bean: MiniAppManifestBean? = JsonUtil.from(manifest, MiniAppManifestBean::class.java)
        return bean?.build?.toLongOrNull() ?: -1
    }

    /**
     * Blocking: saves the file at url into saveFile; false when the download fails.
     */
    fun downloadItem(saveFile: File, url: String): Boolean = try {
        body(Request.Builder().url(resourceUrl(url)).build()) { body ->
            body.byteStream().use { input -> saveFile.outputStream().use { input.copyTo(it) } }
        } != null
    } catch (e: Exception) {
        ExceptionHandler.handleException("downloadItem $url", e)
        false
    }

    /**
     * Runs the call and reads the body of a 2xx reply; null for any other reply.
     */
    private fun <R> body(request: Request, read: (ResponseBody) -> R): R? {
        okHttpClient.newCall(request).execute().use {
            if (it.isSuccessful) return read(it.body!!)
            LogUtil.w(httpLogTag, "${request.url}: HTTP ${it.code}")
            return null
        }
    }

    /**
     * A resource url is taken as it is when absolute; a path goes after the resource host.
     */
    private fun resourceUrl(url: String) =
        if (url.toHttpUrlOrNull() != null) url else LocalStorage.getResHost() + url

    /**
     * Hosts config as InitManager.initParse reads it: host name to a JSON array of addresses; other
     * names go to the system DNS.
     */
    fun loadLocalHosts() {
        val config = LocalStorage.getLocalHosts()?.let { JSONObject(it) } ?: JSONObject()
        okHttpClient = HttpUtil.okHttpClient.newBuilder().dns(object : Dns {
            override fun lookup(hostname: String): List<InetAddress> {
                val arr = config.optJSONArray(hostname) ?: return Dns.SYSTEM.lookup(hostname)
                return (0 until arr.length()).map { InetAddress.getByName(arr.getString(it)) }
            }
        }).build()
    }
}
