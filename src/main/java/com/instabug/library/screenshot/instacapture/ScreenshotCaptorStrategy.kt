/*
 * Capture strategy that runs after the base class checks and asks the shared
 * ScreenshotCaptureHandler to take the screenshot and report to the callback; thrown exceptions go
 * to onCapturingFailure.
 */
package com.instabug.library.screenshot.instacapture

import android.app.Activity
import com.instabug.library.screenshot.ScreenshotCaptor
import com.instabug.library.screenshot.ScreenshotCaptureHandler

internal object ScreenshotCaptorStrategy : AbstractScreenshotCapturer() {
    override fun captureScreen(activity: Activity, callback: ScreenshotCaptor.CapturingCallback) {
        ScreenshotCaptureHandler.getInstance().captureScreenshot(callback)
    }
}
