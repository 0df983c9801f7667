/*
 * Checks ServerConfigurationActivity in three ways. Saving a preset radio button stores that
 * preset. The custom form refuses to save until all four of its fields are filled, then stores the
 * config and keeps it as the last custom one. A scanned QR text is imported only when it is a
 * config. Fields are filled as a user would fill them, through the dialog each SettingItemView
 * opens. The main looper is idled after each save or entry, so the work it posts has run before
 * the checks.
 */
package net.selravex.t3.ui

import net.selravex.t3.freshProcess
import android.app.Activity
import android.content.DialogInterface
import android.widget.EditText
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import net.selravex.t3.Constants.ServerConfigType
import net.selravex.t3.R
import net.selravex.t3.beans.ServerConfig
import net.selravex.t3.scan.QrCamera
import net.selravex.t3.storage.LocalStorage
import net.selravex.t3.utils.JsonUtil
import net.selravex.t3.utils.setServerConfigTest
import net.selravex.t3.widgets.SettingItemView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ServerConfigurationActivityTest {
    /**
     * Field ids paired with the names the save toast uses, in the order the test fills them.
     */
    private val fields = listOf(
        R.id.sivServerConfigApiUrl to "接口地址", R.id.sivServerConfigAppKey to "APP_KEY",
        R.id.sivServerConfigAppSecret to "APP_SECRET", R.id.sivServerConfigResUrl to "资源请求地址"
    )

    @Before
    fun setUp() = freshProcess()

    private fun open() = Robolectric.buildActivity(ServerConfigurationActivity::class.java).setup().get()

    /**
     * Only finds the RadioButton; callers click it or read isChecked themselves.
     */
    private fun Activity.check(id: Int) = findViewById<RadioButton>(id)

    private fun Activity.save() {
        findViewById<android.view.View>(R.id.btn_server_config_save).performClick()
        ShadowLooper.idleMainLooper()
    }

    /** Types into the field's dialog and confirms it, as a user does. */
    private fun Activity.enter(id: Int, text: String) {
        findViewById<SettingItemView>(id).performClick()
        // The click must have shown an AlertDialog, which is taken here as the latest dialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.window!!.decorView.first(EditText::class.java)!!.setText(text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun presetsAreSaved() {
        var screen = open()
        // With nothing stored, the first preset starts checked.
        assertTrue(screen.check(R.id.rb_server_config_0).isChecked)
        screen.check(R.id.rb_server_config_1).performClick()
        screen.save()
        assertEquals(ServerConfigType.TEST, LocalStorage.getServerConfig()?.configType)
        assertTrue(screen.isFinishing)

        screen = open()
        // Reopening the screen shows the preset that the first screen saved.
        assertTrue(screen.check(R.id.rb_server_config_1).isChecked)
        screen.check(R.id.rb_server_config_0).performClick()
        screen.save()
        assertEquals("正式环境", LocalStorage.getServerConfig()?.label)
        assertEquals("修改成功", toast())
    }

    @Test
    fun customFormChecksEachFieldSavesAndPrefills() {
        val screen = open()
        screen.check(R.id.rb_server_config_custom).performClick()
        val values = listOf("http://127.0.0.1:1/api", "key", "secret", "http://127.0.0.1:1/res")
        fields.forEachIndexed { i, (id, name) ->
            screen.save()
            // The toast names the first empty field, and the fields are filled in list order, so
            // round i names fields[i]. For example, after the API address is entered, the second
            // save names APP_KEY.
            assertEquals("保存失败，${name}不能为空", toast())
            assertNull(LocalStorage.getServerConfig())
            assertFalse(screen.isFinishing)
            screen.enter(id, values[i])
        }
        screen.save()
        val saved = ServerConfig(values[0], values[1], values[2], values[3], ServerConfigType.CUSTOM, "自定义配置")
        assertEquals(saved, LocalStorage.getServerConfig())
        assertEquals(saved, LocalStorage.getLastCustomServerConfig())
        assertTrue(screen.isFinishing)

        // With a preset chosen since, the custom form still comes prefilled with the last custom config.
        setServerConfigTest()
        val next = open()
        next.check(R.id.rb_server_config_custom).performClick()
        // The getContent of each field, in list order, equals what was typed.
        assertEquals(values, fields.map { next.findViewById<SettingItemView>(it.first).getContent() })
    }

    @Test
    fun scanImportsConfigAndRejectsBadText() {
        val screen = open()
        fun scan(text: String) {
            shadowOf(screen).clickMenuItem(R.id.m_setting)
            val request = shadowOf(screen).nextStartedActivityForResult
            assertEquals(QrScanActivity::class.java.name, request.intent.component?.className)
            val scanner = Robolectric.buildActivity(QrScanActivity::class.java, request.intent).setup()
            // QrCamera.scan returns false when no listener is open, so this also proves that the
            // built scan screen registered with the camera.
            assertTrue(QrCamera.scan(text))
            scanner.pause().stop().destroy()
            // The scan screen's result code and intent, as it set them, are handed back to the
            // config screen.
            shadowOf(screen).receiveResult(request.intent, shadowOf(scanner.get()).resultCode, shadowOf(scanner.get()).resultIntent)
            ShadowLooper.idleMainLooper()
        }
        scan("not a server config")
        assertEquals("二维码内容不正确", toast())
        // Text that is not a config shows a toast and stores nothing.
        assertNull(LocalStorage.getServerConfig())

        val config = ServerConfig("http://127.0.0.1:2/api", "k", "s", "/m", ServerConfigType.CUSTOM, "扫码")
        scan(JsonUtil.toJson(config))
        assertEquals(config, LocalStorage.getServerConfig())
        // A scanned config is also kept as the last custom config.
        assertEquals(config, LocalStorage.getLastCustomServerConfig())
        assertTrue(screen.isFinishing)
    }
}
