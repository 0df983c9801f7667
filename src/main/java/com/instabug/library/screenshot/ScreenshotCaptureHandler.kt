/*
 * One shared instance hands the current activity and the ignored window ids to ScreenshotProvider,
 * then waits for the first bitmap it gives, so each call blocks until the capture ends.
 */
package com.instabug.library.screenshot

import com.instabug.library.core.InstabugCore
import com.instabug.library.instacapture.screenshot.ScreenshotProvider
import com.instabug.library.internal.servicelocator.CoreServiceLocator

/**
 * Captures the current (last resumed) activity by drawing its windows; the callback is called on
 * the calling thread.
 */
class ScreenshotCaptureHandler private constructor() : ScreenshotCaptor {

    override fun captureScreenshot(callback: ScreenshotCaptor.CapturingCallback) {
        val activity = InstabugCore.getCurrentActivity()
        // Without an activity there is nothing to draw, so the failure is reported and
        // ScreenshotProvider is never called.
        if (activity == null) {
            callback.onCapturingFailure(IllegalStateException("No activity to capture"))
            return
        }
        // Anything thrown while capturing or waiting is caught and goes to onCapturingFailure
        // instead of escaping to the caller.
        runCatching { ScreenshotProvider.capture(activity, CoreServiceLocator.getIgnoredViewsIds()).blockingFirst() }
            .fold(callback::onCapturingSuccess, callback::onCapturingFailure)
    }

    companion object {
        private val instance = ScreenshotCaptureHandler()

        @JvmStatic
        fun getInstance(): ScreenshotCaptureHandler = instance
    }
}
