/*
 * Checks screenshot capture on LoginActivity with native graphics. capture reads the result of a
 * ScreenshotTaskFactory task, either a bitmap or a failure, and blackShare measures how much of a
 * view's window area is black. The tests cover masking of private views and of text by the types
 * set in ScreenshotTypeRegistry, and the media-projection path that ends recording. They also
 * cover a low-memory abort with a toast, and a bug report from Instabug.show whose PNG is masked.
 * reset clears the shared settings after each test.
 */
package com.instabug.library.screenshot

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.view.View
import com.instabug.library.Instabug
import com.instabug.library.network.ServiceStandIn
import com.instabug.library.screenshot.instacapture.CaptureArgs
import com.instabug.library.screenshot.instacapture.ScreenshotTaskFactory
import com.instabug.library.screenshot.instacapture.ScreenshotTypeRegistry
import com.instabug.library.settings.SettingsManager
import net.selravex.t3.R
import net.selravex.t3.ui.LoginActivity
import net.selravex.t3.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScreenshotMaskingTest {
    private val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    private val password = activity.findViewById<View>(R.id.texPassword)
    private val forget = activity.findViewById<View>(R.id.tvForgetPassword)

    @After
    fun reset() {
        // Restores the SettingsManager singleton's private views and media-projection flag and the
        // screenshot types, since the tests change them.
        SettingsManager.getInstance().privateViews.clear()
        SettingsManager.getInstance().isScreenshotByMediaProjectionEnabled = false
        ScreenshotTypeRegistry.setTypes(0)
    }

    /**
     * Reads the callback's result right after start, so it depends on the task calling back before
     * start returns; if no callback ran, both values are null.
     */
    private fun capture(type: Int = 1): Pair<Bitmap?, Throwable?> {
        var result: Pair<Bitmap?, Throwable?> = null to null
        ScreenshotTaskFactory.create(CaptureArgs(type, activity, object : ScreenshotCaptor.CapturingCallback {
            override fun onCapturingSuccess(bitmap: Bitmap) { result = bitmap to null }
            override fun onCapturingFailure(throwable: Throwable) { result = null to throwable }
        })).start()
        return result
    }

    /** The share of black pixels of [view]'s area in a screenshot of the window. */
    private fun Bitmap.blackShare(view: View): Double {
        // The view's window coordinates give the rectangle read from the bitmap of the whole
        // window.
        val at = IntArray(2).also(view::getLocationInWindow)
        val r = Rect(at[0], at[1], at[0] + view.width, at[1] + view.height)
        // Counts pixels exactly equal to Color.BLACK; for example, a 100 x 20 view with 2000 black
        // pixels gives a share of 1.0.
        val black = (r.left until r.right).sumOf { x -> (r.top until r.bottom).count { y -> getPixel(x, y) == Color.BLACK } }
        return black.toDouble() / (r.width() * r.height())
    }

    @Test
    fun privateViewIsBlackedOut() {
        val plain = capture().first!!
        // Without masking, the password field is mostly not black.
        assertTrue(plain.blackShare(password) < 0.5)
        SettingsManager.getInstance().privateViews += password
        // With password listed as private, capture type 7 blacks out every pixel of it but leaves
        // the forget-password text mostly visible.
        val masked = capture(7).first!!
        assertEquals(1.0, masked.blackShare(password), 0.0)
        assertTrue(masked.blackShare(forget) < 0.5)
        // type 1 masks text inputs, type 3 every text view
        SettingsManager.getInstance().privateViews.clear()
        ScreenshotTypeRegistry.setTypes(1)
        val inputs = capture().first!!
        // With types 1 the input field is mostly masked while the plain text view is not.
        assertTrue(inputs.blackShare(password) > 0.5 && inputs.blackShare(forget) < 0.5)
        ScreenshotTypeRegistry.setTypes(3)
        // With types 3 the text view is masked completely.
        assertEquals(1.0, capture().first!!.blackShare(forget), 0.0)
    }

    @Test
    fun mediaProjectionStopsRecordingThenCaptures() {
        val settings = SettingsManager.getInstance()
        // Media projection is on and the screen is marked as recorded, and the capture has to end
        // the recording.
        settings.isScreenshotByMediaProjectionEnabled = true
        settings.isScreenCurrentlyRecorded = true
        settings.privateViews += password
        assertEquals(1.0, capture(0).first!!.blackShare(password), 0.0)
        // The capture cleared the recording flag.
        assertFalse(settings.isScreenCurrentlyRecorded)
        // Capture type 1 masks the private view as well.
        assertEquals(1.0, capture(1).first!!.blackShare(password), 0.0)
    }

    @Test
    fun lowMemoryAbortsWithToast() {
        val manager = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Robolectric's ActivityManager shadow reports low memory, which makes the capture fail.
        shadowOf(manager).setMemoryInfo(ActivityManager.MemoryInfo().apply { lowMemory = true })
        val (bitmap, error) = capture()
        assertNull(bitmap)
        // The failure carries this message, and a toast is shown with the text checked next.
        assertEquals("Your activity is currently in low memory", error!!.message)
        assertEquals("截屏失败，请稍后再试", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun showSendsBugReportWithMaskedScreenshot() {
        SettingsManager.getInstance().privateViews += password
        val before = ServiceStandIn.uploads("bug").size
        // show leads to a bug report upload, whose screenshot.png is decoded and checked.
        Instabug.show()
        waitFor(10_000, "the bug report") { ServiceStandIn.uploads("bug").size > before }
        val png = ServiceStandIn.uploads("bug").last().files.getValue("screenshot.png")
        val shot = BitmapFactory.decodeByteArray(png, 0, png.size)
        // Its width matches the decor view, so the whole window was captured.
        assertEquals(activity.window.decorView.width, shot.width)
        assertEquals(1.0, shot.blackShare(password), 0.0)
    }
}
