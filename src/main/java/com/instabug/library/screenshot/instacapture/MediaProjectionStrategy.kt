/*
 * Capture strategy that runs after the base class has stopped any recording. It hands the activity
 * and callback to RequestPermissionActivityLauncher.start with the flags false and true, and any
 * exception from the launch reaches the callback as a failure.
 */
package com.instabug.library.screenshot.instacapture

import android.app.Activity
import com.instabug.library.internal.video.RequestPermissionActivityLauncher
import com.instabug.library.screenshot.ScreenshotCaptor

internal object MediaProjectionStrategy : AbstractScreenshotCapturer() {
    override fun captureScreen(activity: Activity, callback: ScreenshotCaptor.CapturingCallback) {
        RequestPermissionActivityLauncher.start(
            activity,
            false,
            true,
            callback,
        )
    }
}
