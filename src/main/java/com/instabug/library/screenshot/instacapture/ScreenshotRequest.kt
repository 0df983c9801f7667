/*
 * An activity to screenshot, the callback for its result, and start to begin.
 */
package com.instabug.library.screenshot.instacapture

import com.instabug.library.instacapture.ActivityWrapper
import com.instabug.library.screenshot.ScreenshotCaptor

interface ScreenshotRequest {
    val listener: ScreenshotCaptor.CapturingCallback
    val activity: ActivityWrapper

    fun start()
}
