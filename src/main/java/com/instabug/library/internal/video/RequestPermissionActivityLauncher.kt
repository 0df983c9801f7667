// Stand-in for the MediaProjection permission request and capture (a device service): the
// permission counts as given, and the screenshot is drawn from the activity's views.
package com.instabug.library.internal.video

import android.app.Activity
import com.instabug.library.instacapture.screenshot.ScreenshotProvider
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import com.instabug.library.screenshot.ScreenshotCaptor

object RequestPermissionActivityLauncher {

    /**
     * [isVideo] asks for a screen recording, [isScreenshot] for a screenshot; only screenshots are
     * available here.
     */
    @JvmStatic
    fun start(
        activity: Activity,
        isVideo: Boolean,
        isScreenshot: Boolean,
        callback: ScreenshotCaptor.CapturingCallback
    ) {
        if (isVideo || !isScreenshot) {
            callback.onCapturingFailure(UnsupportedOperationException("Screen recording needs the device's MediaProjection"))
            return
        }
        runCatching { ScreenshotProvider.capture(activity, CoreServiceLocator.getIgnoredViewsIds()).blockingFirst() }
            .fold(callback::onCapturingSuccess, callback::onCapturingFailure)
    }
}
