/*
 * Builds and sends bug reports. report captures the state and, when an activity is shown, a
 * screenshot of it. send then packs the PNG, each readable file attachment, the state JSON and the
 * stored settings into one upload. Report types and options are stored as settings, so they travel
 * in every report's settings JSON.
 */
package com.instabug.bug

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import com.instabug.library.Instabug
import com.instabug.library.core.InstabugCore
import com.instabug.library.model.State
import com.instabug.library.network.ServiceStandIn
import com.instabug.library.screenshot.ScreenshotCaptor
import com.instabug.library.screenshot.instacapture.CaptureArgs
import com.instabug.library.screenshot.instacapture.PoolRequestExecutor
import com.instabug.library.screenshot.instacapture.ScreenshotTaskFactory
import com.instabug.library.util.InstabugSDKLogger
import com.instabug.library.util.threading.PoolProvider
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Bug reports: a masked screenshot of the current screen, the attached files and the state.
 */
object BugReporting {

    /** Report types and options are the app's raw int values; they go with every report. */
    @JvmStatic
    fun setReportTypes(vararg types: Int) = Instabug.putSetting("report_types", JSONArray(types.toList()))

    @JvmStatic
    fun setOptions(vararg options: Int) = Instabug.putSetting("report_options", JSONArray(options.toList()))

    internal fun report() {
        // Without an application context, no report is made.
        val context = Instabug.getApplicationContext() ?: return
        val state = State.Builder(context).build()
        // With no current activity there is nothing to capture, so the report goes out without a
        // screenshot on an I/O thread.
        val activity = InstabugCore.getCurrentActivity()
            ?: return PoolProvider.postIOTask { send(context, state, null) }
        // Capture type 1: the screenshot handler (RxCapturingStrategy unless media projection is on).
        val request = ScreenshotTaskFactory.create(CaptureArgs(1, activity, object : ScreenshotCaptor.CapturingCallback {
            override fun onCapturingSuccess(bitmap: Bitmap) = send(context, state, bitmap)

            // The report still goes, without a screenshot.
            override fun onCapturingFailure(throwable: Throwable) {
                InstabugSDKLogger.e("IBG-BR", "Couldn't capture the screenshot for the bug report", throwable)
                send(context, state, null)
            }
        }))
        PoolRequestExecutor.execute(request)
    }

    private fun send(context: Context, state: State, screenshot: Bitmap?) {
        val files = LinkedHashMap<String, ByteArray>()
        screenshot?.let { bitmap ->
            files["screenshot.png"] = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        }
        // The attachments are copied under the same lock, so a concurrent change can't break the
        // iteration. An unreadable attachment is logged and left out, while the others still go.
        synchronized(Instabug.fileAttachments) { Instabug.fileAttachments.toMap() }.forEach { (name, uri) ->
            runCatching { readUri(context, uri) }
                .onSuccess { files[name] = it }
                .onFailure { InstabugSDKLogger.e("IBG-BR", "Couldn't read the attachment $name", it) }
        }
        val payload = JSONObject()
            .put("state", JSONObject(state.toJson()))
            .put("settings", Instabug.settingsJson())
        ServiceStandIn.upload("bug", payload, files)
    }

    private fun readUri(context: Context, uri: Uri): ByteArray =
        if (uri.scheme == null || uri.scheme == "file") File(uri.path!!).readBytes()
        else context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
}
