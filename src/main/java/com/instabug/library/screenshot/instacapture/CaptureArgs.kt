package com.instabug.library.screenshot.instacapture

import android.app.Activity

import com.instabug.library.screenshot.ScreenshotCaptor

/**
 * A class to hold the arguments for capturing a screenshot.
 *
 * @property captureType The type of capture to perform.
 * @property activity The activity from which the screenshot is to be captured.
 * @property listener A listener to handle the capturing callback.
 */
class CaptureArgs(
    val captureType: Int,
    val activity: Activity,
    val listener: ScreenshotCaptor.CapturingCallback
)
