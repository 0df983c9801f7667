/*
 * Checks that a hosts map saved in LocalStorage is used for name lookup by the app's own requests
 * and by Parse's OkHttp client. The test saves the map, clears Parse's setup, and reruns the app's
 * onCreate so the map is read at start. It then points the server config at a mapped name, at
 * localhost and at an unmapped name in turn, and finally queries the Dns of Parse's client
 * directly.
 */
package net.selravex.t3.net

import java.net.InetAddress
import java.net.UnknownHostException
import net.selravex.t3.Constants
import net.selravex.t3.TestServer
import net.selravex.t3.app.OsApp
import net.selravex.t3.beans.ServerConfig
import net.selravex.t3.storage.LocalStorage
import net.selravex.t3.utils.AppVersionChecker
import okhttp3.OkHttpClient
import org.apache.commons.lang3.reflect.FieldUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocalHostsTest {
    /**
     * Only the host changes between calls. The port is always the test server's, so a name that
     * resolves to the loopback address reaches it.
     */
    private fun useHost(server: TestServer, host: String) = LocalStorage.saveServerConfig(ServerConfig(
        "http://$host:${server.server.address.port}/api", "t3-demo", "t3-demo-secret", "", Constants.ServerConfigType.CUSTOM, "自定义"))

    @Test
    fun hostsConfigResolvesForT3HttpUtilAndParse() {
        LocalStorage.saveLocalHosts("""{"t3.hosts.test":["127.0.0.1"]}""")
        // The config is read at start; Parse is set up once per process, so it is cleared for this new start.
        Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset").apply { isAccessible = true }.invoke(null)
        (RuntimeEnvironment.getApplication() as OsApp).onCreate()

        val server = TestServer()
        try {
            useHost(server, "t3.hosts.test")
            // A mapped name and localhost both reach the server and return its version code.
            assertEquals(184L, AppVersionChecker.getUpdateInfo().versionCode)
            useHost(server, "localhost")
            assertEquals(184L, AppVersionChecker.getUpdateInfo().versionCode)
            useHost(server, "t3.unmapped.invalid")
            // When the name cannot be resolved, getUpdateInfo returns a result with version code 0
            // instead of throwing.
            assertEquals(0L, AppVersionChecker.getUpdateInfo().versionCode)
        } finally {
            server.stop()
        }

        // ParsePlugins, its restClient and the okHttpClient field are reached by reflection with
        // access checks turned off.
        val plugins = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("get").apply { isAccessible = true }.invoke(null)
        val rest = plugins.javaClass.getDeclaredMethod("restClient").apply { isAccessible = true }.invoke(plugins)
        val dns = (FieldUtils.readField(rest, "okHttpClient", true) as OkHttpClient).dns
        assertEquals(listOf(InetAddress.getByName("127.0.0.1")), dns.lookup("t3.hosts.test"))
        // A name not in the map falls back to the system resolver, so localhost matches
        // InetAddress.getAllByName.
        assertEquals(InetAddress.getAllByName("localhost").toList(), dns.lookup("localhost"))
        assertThrows(UnknownHostException::class.java) { dns.lookup("t3.unmapped.invalid") }
    }
}
