/*
 * Drives LoginActivity under Robolectric against a TestServer. A one-enterprise user reaches the
 * home page with the password and token kept out of the log, and a two-enterprise user picks an
 * enterprise in a sheet. Server and HTTP errors show as toasts, and an expired token clears the
 * stored user. Each test starts from a fresh process and uses its own server, which tearDown
 * stops. The top-level helpers are internal so that the other tests of this package can find
 * views, read toasts and take started intents the same way.
 */
package net.selravex.t3.ui

import net.selravex.t3.freshProcess
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import java.io.File
import net.selravex.t3.R
import net.selravex.t3.TestServer
import net.selravex.t3.logger.LogUtil
import net.selravex.t3.mapp.MiniAppActivity
import net.selravex.t3.net.BaseRequest
import net.selravex.t3.net.HttpUtil
import net.selravex.t3.net.ProtocolCallback
import net.selravex.t3.net.ProtocolResponse
import net.selravex.t3.net.T3HttpUtil
import net.selravex.t3.storage.LocalStorage
import net.selravex.t3.waitFor
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * This is a getter, so each read fetches the application of the running test rather than keeping
 * the first one.
 */
internal val app: Application get() = RuntimeEnvironment.getApplication()

/**
 * Robolectric removes the intent it returns, so successive calls walk the queue in order and give
 * null once it is empty.
 */
internal fun started(): Intent? = shadowOf(app).nextStartedActivity

internal fun toast(): String? = ShadowToast.getTextOfLatestToast()

/** The clickable view showing [text], as a finger finds it. */
internal fun View.withText(text: String): View? = if (isClickable && (this as? TextView)?.text?.toString() == text) this
    else (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.withText(text) }

/**
 * The search is depth-first in child order and checks the view itself before its children, so an
 * outer match wins.
 */
internal fun <T : View> View.first(cls: Class<T>): T? = if (cls.isInstance(this)) cls.cast(this)
    else (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.first(cls) }

/**
 * The !! throws when no clickable TextView in the window has exactly this text.
 */
internal fun Activity.click(text: String) = window.decorView.withText(text)!!.performClick()

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private val server = TestServer()

    @Before
    fun setUp() = freshProcess().also { server.use() }

    @After
    fun tearDown() = server.stop()

    private fun LoginActivity.field(id: Int) = findViewById<TextInputLayout>(id).editText!!

    private fun LoginActivity.login(user: String, password: String) {
        field(R.id.textUserName).setText(user)
        field(R.id.texPassword).setText(password)
        click("登录")
    }

    // peekNextStartedActivity leaves the intent queued, so started() then takes that same intent.
    // The home page is expected to open as a MiniAppActivity.
    private fun waitForHome(): Intent {
        waitFor(10000, "home") { shadowOf(app).peekNextStartedActivity() != null }
        return started()!!.also { assertEquals(MiniAppActivity::class.java.name, it.component?.className) }
    }

    @Test
    fun oneEnterpriseUserLogsInAndHomeOpens() {
        LocalStorage.saveLastLoginUsername("alice")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals("alice", login.field(R.id.textUserName).text.toString())
        // started() takes this intent off the queue. If it were left there, waitForHome would see
        // it first and fail its class check.
        login.findViewById<View>(R.id.tvForgetPassword).performClick()
        assertEquals(ForgetPasswordActivity::class.java.name, started()?.component?.className)

        login.login("alice", "alice123")
        assertEquals("home", waitForHome().getStringExtra("t3.page.id"))
        assertEquals("E01", LocalStorage.getLoginUser()?.enterpriseCode)
        assertTrue(File(app.getExternalFilesDir("app/home"), "page.json").exists())
        assertTrue(login.isFinishing)
        // the password and the session token stay out of the log
        LogUtil.sync()
        val log = LogUtil.logFiles(app).joinToString { it.readText() }
        // The request line proves that the login was logged, so the absence checks below are not
        // passing on an empty log.
        assertTrue(log.contains("[T3Http.I] --> POST"))
        assertFalse(log.contains("alice123") || log.contains(LocalStorage.getLoginUser()!!.token!!))
    }

    @Test
    fun twoEnterpriseUserChoosesInTheSheet() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Each call logs in as bob again and waits until the fragment tagged enterprise has a
        // view, so the second call reopens the sheet that the cancel closed.
        fun sheet(): LoginEnterpriseSelectionFragment {
            login.login("bob", "bob123")
            waitFor(what = "sheet") { login.supportFragmentManager.findFragmentByTag("enterprise")?.view != null }
            return login.supportFragmentManager.findFragmentByTag("enterprise") as LoginEnterpriseSelectionFragment
        }
        // Closing the sheet without a choice: no warning, nobody logged in.
        sheet().dialog!!.cancel()
        waitFor(what = "sheet closed") { login.supportFragmentManager.findFragmentByTag("enterprise") == null }
        assertNull(toast())
        assertNull(LocalStorage.getLoginUser())

        val list = sheet().requireView().findViewById<RecyclerView>(R.id.rcvEnterpriseList)
        // Row 1 is the second enterprise, and its holder exists only once the list has laid it
        // out.
        waitFor(what = "rows") { list.findViewHolderForAdapterPosition(1) != null }
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("home", waitForHome().getStringExtra("t3.page.id"))
        assertEquals("西部物流", LocalStorage.getLoginUser()?.enterpriseName)
    }

    @Test
    fun wrongPasswordAndBadSignShowTheServersMessage() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.login("alice", "wrong")
        waitFor(what = "wrong password") { toast() == "用户名或密码错误" }
        // Only the stored appSecret changes between the two logins, and the server then answers
        // with its sign error message instead of logging in.
        LocalStorage.saveServerConfig(LocalStorage.getServerConfig()!!.copy(appSecret = "other-secret"))
        login.login("alice", "alice123")
        waitFor(what = "bad sign") { toast() == "签名错误" }
        assertNull(LocalStorage.getLoginUser())
        // an HTTP error reply gives its connection back
        LocalStorage.saveServerConfig(LocalStorage.getServerConfig()!!.copy(apiUrl = "${server.base}/nowhere"))
        login.login("alice", "alice123")
        waitFor(what = "HTTP error") { toast()!!.startsWith("HttpCode=404") }
        val pool = HttpUtil.okHttpClient.connectionPool
        // Equal counts mean that no connection is still in use, so the 404 reply's body was
        // closed.
        assertEquals(pool.connectionCount(), pool.idleConnectionCount())
        // Across all three failures no screen was started, and the login screen stays open.
        assertNull(started())
        assertFalse(login.isFinishing)
    }

    @Test
    fun expiredSessionClearsUserAndOpensLogin() {
        LocalStorage.saveLoginUser(server.login("alice").copy(token = "expired"))
        // The code stays 0 until onFailed stores the failure code, which is what waitFor watches
        // for.
        var code = 0
        T3HttpUtil.sendHybridRequest("/goods/list", JSONObject(), object : ProtocolCallback<Any>() {
            override fun onSuccess(data: Any?) {}
            override fun onFailed(request: BaseRequest?, response: ProtocolResponse<Any>) {
                code = response.code
            }
        })
        waitFor(what = "reply") { code != 0 }
        assertEquals(-2001, code)
        assertNull(LocalStorage.getLoginUser())
        // The stored user is gone, and the login screen is started in its place.
        assertEquals(LoginActivity::class.java.name, started()?.component?.className)
    }
}
