package com.instabug.library.screenshot.instacapture

import android.app.Activity
import com.instabug.library.screenshot.ScreenshotCaptor

/**
 * A way of taking the activity's screenshot.
 */
interface CapturingStrategy {
    fun capture(activity: Activity, callback: ScreenshotCaptor.CapturingCallback)

    companion object {
        /**
         * The factory's strategy for [type] (MediaProjection or the capture handler, when MediaProjection
         * screenshots are on); otherwise the screenshot is drawn from the views.
         */
        @JvmStatic
        fun forType(type: Int): CapturingStrategy =
            AbstractScreenshotCapturer.factory.createCapturer(type) ?: RxCapturingStrategy
    }
}
