/*
 * Checks the update offer against TestServer. With the data as served, opening LoginActivity
 * offers nothing. Once app.json is rewritten to versionCode 185 and a new build, an offer dialog
 * appears. Accepting it downloads the build into filesDir/downloads and starts an install intent
 * through the FileProvider. A build that changes after the offer fails the md5 check, starts no
 * install and leaves no file.
 */
package net.selravex.t3.utils

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import java.io.File
import java.nio.file.Files
import net.selravex.t3.TestServer
import net.selravex.t3.ui.LoginActivity
import net.selravex.t3.waitFor
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppVersionCheckerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The server is started as each test instance is built and is stopped after each test.
     */
    private val server = TestServer().use()
    private val build = server.data.resolve("app").resolve("t3-1.0.1.apk")
    /**
     * The path the download is expected at, named after the offered versionCode.
     */
    private val apk = File(File(app.filesDir, "downloads"), "t3-185.apk")

    @After
    fun stop() = server.stop()

    /** The server answers versionCode 185 with a build of its own; a screen opening then offers it. */
    private fun offer(): AlertDialog {
        val json = server.data.resolve("app.json")
        // replace rewrites every "184" in the file, not only the versionCode, and swaps in the new
        // build's file name.
        Files.writeString(json, Files.readString(json).replace("184", "185").replace("t3-1.0.0.apk", "t3-1.0.1.apk"))
        Files.write(build, "build 185".toByteArray())
        Robolectric.buildActivity(LoginActivity::class.java).setup()
        waitFor(what = "offer") { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /**
     * Drains started intents until one has ACTION_VIEW. Any others are dropped, and null comes
     * back once the queue is empty.
     */
    private fun installIntent(): Intent? = generateSequence { shadowOf(app).nextStartedActivity }
        .firstOrNull { it.action == Intent.ACTION_VIEW }

    @Test
    fun newerVersionIsDownloadedCheckedAndInstalled() {
        offer().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        var intent: Intent? = null
        // The also keeps the found intent, and the condition is true only once one has been found.
        waitFor(what = "install") { installIntent()?.also { intent = it } != null }
        assertEquals(FileProvider.getUriForFile(app, "net.selravex.t3.fileprovider", apk), intent!!.data)
        assertEquals("application/vnd.android.package-archive", intent!!.type)
        // The read grant lets the installer open the content URI.
        assertTrue(intent!!.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertArrayEquals("build 185".toByteArray(), apk.readBytes())
    }

    @Test
    fun sameVersionOffersNothingAndWrongMd5StopsTheUpdate() {
        assertEquals(184L, AppVersionChecker.getUpdateInfo().versionCode)
        Robolectric.buildActivity(LoginActivity::class.java).setup()
        // Absence cannot be waited for, so a fixed pause gives any offer time to be posted before
        // idle runs it.
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowDialog.getLatestDialog())

        val dialog = offer()
        // The build changes after the offer: the download no longer has the md5 the server gave.
        Files.write(build, "build 185, tampered".toByteArray())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor(what = "failure") { ShadowToast.getTextOfLatestToast()?.startsWith("更新失败：md5") == true }
        assertNull(installIntent())
        // No file is left at the download path after the failed check.
        assertFalse(apk.exists())
    }
}
