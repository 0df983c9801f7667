/*
 * Base class for screenshot strategies. capture skips activities that are finishing, stops any
 * active screen recording, then hands off to the subclass's captureScreen. Any exception thrown
 * along the way is reported, logged and passed to the callback's onCapturingFailure.
 */
package com.instabug.library.screenshot.instacapture

import android.app.Activity
import com.instabug.library.core.InstabugCore
import com.instabug.library.core.eventbus.AutoScreenRecordingEventBus
import com.instabug.library.internal.video.ScreenRecordingService
import com.instabug.library.screenshot.ScreenshotCaptor
import com.instabug.library.settings.SettingsManager
import com.instabug.library.util.InstabugSDKLogger

internal abstract class AbstractScreenshotCapturer : CapturingStrategy {
    companion object{
        @JvmField
        val factory = ScreenshotCapturerFactory()
    }

    override fun capture(activity: Activity, callback: ScreenshotCaptor.CapturingCallback) {
        InstabugSDKLogger.d("IBG-Core", "start capture screenshot Using MediaProjection")
        runCatching {
            // A finishing activity is skipped silently, so this method gives the callback neither
            // a success nor a failure.
            if (!activity.isFinishing) {
                stopRecordingIfActive()
                captureScreen(activity, callback)
            }
        }.onFailure {
            InstabugCore.reportError(
                it,
                "something went wrong while capturing screenshot Using MediaProjection" + (it.message ?: "")
            )
            InstabugSDKLogger.e(
                "IBG-Core",
                "something went wrong while capturing screenshot Using MediaProjection" + (it.message ?: ""),
                it
            )
            callback.onCapturingFailure(it)
        }
    }

    private fun stopRecordingIfActive() {
        val isRecording = SettingsManager.getInstance().isScreenCurrentlyRecorded

        if (isRecording) {
            AutoScreenRecordingEventBus.getInstance()
                .post(ScreenRecordingService.Action.STOP_TRIM_KEEP)
        }
    }

    /**
     * This runs only for activities that are not finishing, after recording has been stopped; any
     * exception it throws reaches the callback as a failure.
     */
    abstract fun captureScreen(activity: Activity, callback: ScreenshotCaptor.CapturingCallback)
}
