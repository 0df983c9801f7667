/*
 * Drives the password reset screen against a TestServer. The SMS code is taken from the server's
 * printed line on standard output. The resend button counts down 60 s on the main looper, and the
 * countdown must stop once the screen is destroyed. A valid reset opens LoginActivity and the new
 * password then logs alice in. Empty fields are checked in the order phone, code, password, and a
 * wrong code keeps the screen open.
 */
package net.selravex.t3.ui

import net.selravex.t3.freshProcess
import android.widget.Button
import com.google.android.material.textfield.TextInputLayout
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.util.concurrent.TimeUnit
import net.selravex.t3.R
import net.selravex.t3.TestServer
import net.selravex.t3.beans.LoginUser
import net.selravex.t3.net.T3HttpUtil
import net.selravex.t3.net.T3LoginRequest
import net.selravex.t3.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ForgetPasswordActivityTest {
    private val server = TestServer()
    /**
     * Lazy, so the activity is built on first use, after setUp has run freshProcess and
     * server.use().
     */
    private val controller by lazy { Robolectric.buildActivity(ForgetPasswordActivity::class.java).setup() }
    private val screen by lazy { controller.get() }
    private val send by lazy { screen.findViewById<Button>(R.id.btnSendSmsCode) }

    @Before
    fun setUp() = freshProcess().also { server.use() }

    @After
    fun tearDown() = server.stop()

    private fun type(id: Int, text: String) = screen.findViewById<TextInputLayout>(id).editText!!.setText(text)

    private fun reset() = screen.findViewById<Button>(R.id.btnResetPassword).performClick()

    @Test
    fun resetWithThePrintedCodeOpensLogin() {
        type(R.id.txtPhone, "13800000001")
        val out = System.out
        val printed = ByteArrayOutputStream()
        // Standard output is swapped during the send so the line "SMS to <phone>: <code>" lands in
        // printed, and finally restores it.
        System.setOut(PrintStream(printed, true))
        try {
            send.performClick()
            // The button is disabled at once on click, before the countdown text appears.
            assertFalse(send.isEnabled)
            waitFor(what = "countdown") { send.text == "重新发送(60)" }
        } finally {
            System.setOut(out)
        }
        // 30 s of looper time takes the count from 60 to 30 with the button still off. 31 s more
        // (61 in all) passes zero, which restores the label and enables the button.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS)
        assertEquals("重新发送(30)", send.text)
        assertFalse(send.isEnabled)
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS)
        assertEquals("发送验证码", send.text)
        assertTrue(send.isEnabled)

        val code = Regex("SMS to 13800000001: (\\w+)").find(printed.toString())!!.groupValues[1]
        type(R.id.txtSmsCode, code)
        type(R.id.txtNewPassword, "alice456")
        reset()
        waitFor(what = "reset") { toast() == "密码重置成功" }
        assertEquals(LoginActivity::class.java.name, started()?.component?.className)
        // Logging in directly with the new password gives non-null data only if the reset was
        // accepted.
        assertNotNull(T3HttpUtil.execute<LoginUser>(T3LoginRequest("alice", "alice456"), LoginUser::class.java)?.data)
    }

    @Test
    fun leavingTheScreenStopsTheCountdown() {
        type(R.id.txtPhone, "13800000001")
        send.performClick()
        waitFor(what = "countdown") { send.text == "重新发送(60)" }
        // After destroy, 61 s of looper time would finish a running countdown, so the unchanged
        // "重新发送(60)" shows it stopped.
        controller.pause().stop().destroy()
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
        assertEquals("重新发送(60)", send.text)
    }

    @Test
    fun emptyFieldsAndWrongCodeKeepTheScreen() {
        // Each empty-field toast appears synchronously. Only the wrong code "000000" needs the
        // server, so only that toast is awaited.
        send.performClick()
        assertEquals("请输入手机号", toast())
        assertTrue(send.isEnabled)
        reset()
        assertEquals("请输入手机号", toast())
        type(R.id.txtPhone, "13800000001")
        reset()
        assertEquals("请输入验证码", toast())
        type(R.id.txtSmsCode, "000000")
        reset()
        assertEquals("请输入密码", toast())
        type(R.id.txtNewPassword, "alice456")
        reset()
        waitFor(what = "wrong code") { toast() == "验证码错误" }
        // A rejected code starts no activity and leaves the screen open.
        assertNull(started())
        assertFalse(screen.isFinishing)
    }
}
