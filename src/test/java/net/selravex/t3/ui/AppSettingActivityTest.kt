/*
 * Covers the settings screen with user alice logged in on a TestServer that is started before each
 * test and stopped after it. Tests read each SettingItemView's content, click items, and check the
 * class of the last started intent. They also cover the tap counter that turns on developer mode,
 * the feedback upload seen through ServiceStandIn, and logout.
 */
package net.selravex.t3.ui

import net.selravex.t3.freshProcess
import android.content.Intent
import android.view.View
import java.util.concurrent.TimeUnit
import com.instabug.library.network.ServiceStandIn
import net.selravex.t3.R
import net.selravex.t3.TestServer
import net.selravex.t3.logger.LogUtil
import net.selravex.t3.storage.LocalStorage
import net.selravex.t3.waitFor
import net.selravex.t3.widgets.SettingItemView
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
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AppSettingActivityTest {
    private val server = TestServer()

    @Before
    fun setUp() = freshProcess().also { server.use().login("alice") }

    @After
    fun tearDown() = server.stop()

    /**
     * Each call builds a new activity, so a second open() shows what was stored after the first.
     */
    private fun open() = Robolectric.buildActivity(AppSettingActivity::class.java).setup().get()

    private fun AppSettingActivity.item(id: Int) = findViewById<SettingItemView>(id)

    /**
     * Compares against the component of the last started intent, so it checks the latest start
     * only.
     */
    private fun opens(cls: Class<*>) = assertEquals(cls.name, started()?.component?.className)

    @Test
    fun settingsShowNamesVersionsAndServer() {
        // After the reload picks up build 7, a newly opened screen shows "1.0(7)": the version
        // with the build number in parentheses.
        server.data.resolve("apps/build.txt").toFile().writeText("7")
        val screen = open()
        assertEquals("东方仓储", screen.item(R.id.sivEnterpriseName).getContent())
        assertEquals("alice", screen.item(R.id.sivUserName).getContent())
        assertEquals("自定义", screen.item(R.id.sivChangeHost).getContent())
        screen.item(R.id.sivResVersion).performClick()
        waitFor(10000, "reload") { toast() == "资源更新成功, 请退出应用重新启动" }
        assertEquals("1.0(7)", open().item(R.id.sivResVersion).getContent())
        screen.item(R.id.sivChangeHost).performClick()
        opens(ServerConfigurationActivity::class.java)
        screen.item(R.id.sivResetPassword).performClick()
        opens(ForgetPasswordActivity::class.java)
    }

    @Test
    fun fiveQuickTapsTurnOnDeveloperMode() {
        val screen = open()
        // Idling the looper after each click lets any work the click posted run before the next
        // check.
        fun tap() = screen.item(R.id.sivVersion).performClick().also { ShadowLooper.idleMainLooper() }
        assertEquals(View.GONE, screen.item(R.id.sivDevSettings).visibility)
        // Two taps, then a pause: the count starts again.
        repeat(2) { tap() }
        // The pause moves the real clock by 400 ms and the looper clock by 1 s.
        Thread.sleep(400)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        repeat(2) { tap() }
        // Counting from the pause: two taps give no toast and the third shows "继续努力！". The fourth
        // still leaves developer mode off, and the fifth turns it on and shows the item.
        assertNull(toast())
        tap()
        assertEquals("继续努力！", toast())
        tap()
        assertFalse(LocalStorage.isDeveloperModeOpen())
        tap()
        assertTrue(LocalStorage.isDeveloperModeOpen())
        assertEquals(View.VISIBLE, screen.item(R.id.sivDevSettings).visibility)
        screen.item(R.id.sivDevSettings).performClick()
        opens(DevSettingsActivity::class.java)
    }

    @Test
    fun feedbackSendsTheLogFilesAndLogoutClearsTheUser() {
        // Logs a line first so at least one log file exists to be attached.
        LogUtil.i("AppSettingActivityTest", "before feedback")
        val screen = open()
        // The count is taken before the click, so an upload made earlier in the process cannot
        // satisfy the wait.
        val before = ServiceStandIn.uploads("bug").size
        screen.item(R.id.sivFeedback).performClick()
        waitFor(10000, "bug report") { ServiceStandIn.uploads("bug").size > before }
        // Attachment names are the log file's folder name, "-", then its file name. The report
        // must hold all of them plus screenshot.png.
        val logs = LogUtil.logFiles(app).map { "${it.parentFile!!.name}-${it.name}" }
        assertTrue(logs.isNotEmpty())
        assertTrue(ServiceStandIn.uploads("bug").last().files.keys.containsAll(logs + "screenshot.png"))

        screen.click("退出登录")
        assertNull(LocalStorage.getLoginUser())
        val login = started()!!
        assertEquals(LoginActivity::class.java.name, login.component?.className)
        // Logout must clear the stored user and start LoginActivity with FLAG_ACTIVITY_CLEAR_TASK
        // set.
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }
}
