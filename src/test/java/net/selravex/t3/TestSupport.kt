package net.selravex.t3

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import net.selravex.t3.beans.LoginUser
import net.selravex.t3.beans.ServerConfig
import net.selravex.t3.net.T3HttpUtil
import net.selravex.t3.net.T3LoginRequest
import net.selravex.t3.storage.LocalStorage
import net.selravex.t3.app.OsApp
import net.selravex.t3.mapp.ResourceLoading
import org.apache.commons.lang3.reflect.FieldUtils
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import t3server.T3Server

/** The server stand-in on a free loopback port, with its own copy of the data so a test may change it. */
class TestServer(val data: Path = copyData()) {
    val server: HttpServer = T3Server.start(0, data)
    val base = "http://127.0.0.1:${server.address.port}"

    /** Points the app at this server through the custom server config, as the config screen saves it. */
    fun use(): TestServer = apply {
        LocalStorage.saveServerConfig(
            ServerConfig("$base/api", "t3-demo", "t3-demo-secret", "$base/res/manifest", Constants.ServerConfigType.CUSTOM, "自定义")
        )
    }

    /** Logs in through T3HttpUtil's blocking call and keeps the user, as a finished login does. */
    fun login(username: String = "alice", password: String = "${username}123"): LoginUser =
        T3HttpUtil.execute<LoginUser>(T3LoginRequest(username, password), LoginUser::class.java)!!.data!!
            .also { LocalStorage.saveLoginUser(it) }

    fun stop() = server.stop(0)

    companion object {
        fun copyData(): Path {
            val from = Paths.get("stubs/t3-server/data")
            val to = Files.createTempDirectory("t3-data")
            Files.walk(from).use { paths ->
                paths.filter { it != from }.forEach { Files.copy(it, to.resolve(from.relativize(it).toString())) }
            }
            return to
        }
    }
}

/** Runs the main looper, letting the app's own threads work, until [done] holds or [timeoutMs] passes. */
fun waitFor(timeoutMs: Long = 5000, what: String = "condition", done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
        Thread.sleep(20)
    }
}

/**
 * Robolectric gives each test a new Application but keeps the app's statics: point ARouter at this
 * one and forget the last activity, the scanner receiver and the checked resource build.
 */
fun freshProcess() {
    FieldUtils.writeStaticField(Class.forName("com.alibaba.android.arouter.launcher._ARouter"), "mContext", RuntimeEnvironment.getApplication(), true)
    FieldUtils.writeStaticField(ResourceLoading::class.java, "lastCheckedManifestBuildVersion", -1L, true)
    OsApp.currentActivity = null
    OsApp.scannerReceiver = null
}
