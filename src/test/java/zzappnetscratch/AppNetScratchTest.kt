package zzappnetscratch

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import java.nio.file.Paths
import net.selravex.t3.Constants
import net.selravex.t3.AppRoutes
import net.selravex.t3.R
import net.selravex.t3.beans.LoginUser
import net.selravex.t3.beans.ServerConfig
import net.selravex.t3.net.*
import net.selravex.t3.scan.QrCamera
import net.selravex.t3.storage.LocalStorage
import net.selravex.t3.ui.*
import net.selravex.t3.utils.*
import net.selravex.t3.pages.SimplePageActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(application = android.app.Application::class)
class AppNetScratchTest {
    private fun idleUntil(ms: Long = 5000, cond: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return true
            Thread.sleep(30)
        }
        return cond()
    }

    @Test
    fun all() {
        val server = Class.forName("t3server.T3Server").getMethod("start", Int::class.javaPrimitiveType, java.nio.file.Path::class.java).invoke(null, 0, Paths.get("stubs/t3-server/data")) as com.sun.net.httpserver.HttpServer
        val port = server.address.port
        val app = RuntimeEnvironment.getApplication()
        println("app=" + app.javaClass)
        LocalStorage.init(app)
        val os = net.selravex.t3.app.OsApp()
        android.content.ContextWrapper::class.java.getDeclaredMethod("attachBaseContext", android.content.Context::class.java).apply { isAccessible = true }.invoke(os, app)
        net.selravex.t3.app.InitManager::class.java.getDeclaredMethod("initRouter", android.app.Application::class.java).apply { isAccessible = true }.invoke(net.selravex.t3.app.InitManager, app)
        AppVersionChecker.setup(); Sounds.load(); T3HttpUtil.loadLocalHosts()
        net.selravex.exceptions.ExceptionHandler.handleException("scratch", RuntimeException("x"))
        println("proteus asset: " + loadProteus("proteus/layout.json").length)
        setServerConfig(ServerConfig("http://127.0.0.1:$port/api", "t3-demo", "t3-demo-secret", "http://127.0.0.1:$port/res/manifest", Constants.ServerConfigType.CUSTOM, "c"))
        // update info
        println("update: " + AppVersionChecker.getUpdateInfo().let { "${it.versionCode} ${it.url} ${it.md5} ${it.hasUpdate}" })
        println("manifest version: " + T3HttpUtil.getManifestVersion())
        // login alice
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        var got: Any? = null
        T3HttpUtil.login0("alice", "alice123", object : ProtocolCallback<LoginUser>() {
            override fun onSuccess(data: LoginUser?) { got = data }
            override fun onFailed(request: BaseRequest?, response: ProtocolResponse<LoginUser>) { got = "fail ${response.code} ${response.msg}" }
        }, login)
        assertTrue(idleUntil { got != null }); println("alice: $got")
        got = null
        T3HttpUtil.login0("alice", "wrong", object : ProtocolCallback<LoginUser>() {
            override fun onSuccess(data: LoginUser?) { got = data }
            override fun onFailed(request: BaseRequest?, response: ProtocolResponse<LoginUser>) { got = "fail ${response.code} ${response.msg}" }
        }, login)
        assertTrue(idleUntil { got != null }); println("alice wrong: $got")
        // bob: sheet
        got = null
        T3HttpUtil.login0("bob", "bob123", object : ProtocolCallback<LoginUser>() {
            override fun onSuccess(data: LoginUser?) { got = data }
            override fun onFailed(request: BaseRequest?, response: ProtocolResponse<LoginUser>) { got = "fail ${response.code} ${response.msg}" }
        }, login)
        assertTrue(idleUntil { login.supportFragmentManager.findFragmentByTag("enterprise")?.view != null })
        val sheet = login.supportFragmentManager.findFragmentByTag("enterprise") as LoginEnterpriseSelectionFragment
        val rv = sheet.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rcvEnterpriseList)
        rv.measure(0, 0); rv.layout(0, 0, 1000, 1000)
        println("rows: " + rv.childCount)
        rv.getChildAt(1).performClick()
        assertTrue(idleUntil { got != null }); println("bob: $got")
        // bob cancel
        got = null
        T3HttpUtil.login0("bob", "bob123", object : ProtocolCallback<LoginUser>() {
            override fun onSuccess(data: LoginUser?) { got = data }
            override fun onFailed(request: BaseRequest?, response: ProtocolResponse<LoginUser>) { got = "fail ${response.code} ${response.msg}" }
        }, login)
        assertTrue(idleUntil { login.supportFragmentManager.findFragmentByTag("enterprise")?.view != null })
        (login.supportFragmentManager.findFragmentByTag("enterprise") as LoginEnterpriseSelectionFragment).dismiss()
        assertTrue(idleUntil { got != null }); println("bob cancel: $got")
        // sms via local hosts
        LocalStorage.saveLocalHosts("""{"t3.test": ["127.0.0.1"]}""")
        T3HttpUtil.loadLocalHosts()
        setServerConfig(ServerConfig("http://t3.test:$port/api", "t3-demo", "t3-demo-secret", "http://t3.test:$port/res/manifest", Constants.ServerConfigType.CUSTOM, "c"))
        got = null
        T3HttpUtil.sendForgetPasswordSmsCode("13800000001", object : ProtocolCallback<Any>() {
            override fun onSuccess(data: Any?) { got = "ok $data" }
            override fun onFailed(request: BaseRequest?, response: ProtocolResponse<Any>) { got = "fail ${response.code} ${response.msg}" }
        })
        assertTrue(idleUntil { got != null }); println("sms via hosts: $got")
        println("manifest via hosts: " + T3HttpUtil.getNewManifest(LocalStorage.getServerConfig()!!.resUrl)?.take(80))
        // no config
        LocalStorage.saveServerConfig(ServerConfig("", "", "", "", Constants.ServerConfigType.CUSTOM, ""))
        got = null
        T3HttpUtil.sendForgetPasswordSmsCode("1", object : ProtocolCallback<Any>() {
            override fun onSuccess(data: Any?) { got = "ok $data" }
            override fun onFailed(request: BaseRequest?, response: ProtocolResponse<Any>) { got = "fail ${response.code} ${response.msg}" }
        })
        assertTrue(idleUntil { got != null }); println("bad url: $got")
        // routes
        AppRoutes.toForgetPassword()
        idleUntil(500) { false }
        val next = shadowOf(app).nextStartedActivity
        println("route forget -> " + next?.component)
        AppRoutes.route("t3://net.selravex.t3/page/setting", -1, null)
        idleUntil(500) { false }
        println("route setting -> " + shadowOf(app).nextStartedActivity?.component)
        // scan
        val scan = Robolectric.buildActivity(QrScanActivity::class.java).setup()
        assertTrue(QrCamera.scan("hello"))
        println("scan result " + shadowOf(scan.get()).resultCode + " " + shadowOf(scan.get()).resultIntent?.getStringExtra("result"))
        // simple page
        val sp = Robolectric.buildActivity(SimplePageActivity::class.java, Intent().putExtra("t3.page.id", "p1")).setup().get()
        idleUntil(2000) { sp.title == "简单页面" }
        println("simple page title: " + sp.title)
        // update flow
        setServerConfig(ServerConfig("http://127.0.0.1:$port/api", "t3-demo", "t3-demo-secret", "http://127.0.0.1:$port/res/manifest", Constants.ServerConfigType.CUSTOM, "c"))
        val info = AppVersionChecker.getUpdateInfo()
        var failed: String? = null
        me.dradalin.cosmo.update.UpdateManager.update(app, info.url!!, info.md5!!, java.io.File(app.filesDir, "downloads/x.apk")) { failed = it }
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        println("install: " + shadowOf(app).nextStartedActivity + " failed=" + failed)
        me.dradalin.cosmo.update.UpdateManager.update(app, info.url!!, "00", java.io.File(app.filesDir, "downloads/y.apk")) { failed = it }
        idleUntil { failed != null }
        println("bad md5: $failed")
        Sounds.play("success"); Sounds.play("nope")
        server.stop(0)
    }
}
