package com.instabug.library.screenshot

import android.graphics.Bitmap

/**
 * Takes a screenshot of the current activity and hands it to a callback.
 */
interface ScreenshotCaptor {
    fun captureScreenshot(callback: CapturingCallback)

    interface CapturingCallback {
        fun onCapturingSuccess(bitmap: Bitmap)
        fun onCapturingFailure(throwable: Throwable)
    }
}
