/*
 * Runs one screenshot request. start() checks that the activity is still available and that memory
 * is sufficient. It then requests the masking rects from the hierarchy extractor and hands the
 * capture to the injected strategy. The strategy reports to a MaskingCallback, which waits for the
 * rects, paints them via applyMasks and only then notifies the listener. As a result, the listener
 * receives either a masked bitmap or a failure.
 */
package com.instabug.library.screenshot.instacapture

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.widget.Toast

import com.instabug.library.R
import com.instabug.library.core.InstabugCore
import com.instabug.library.instacapture.ActivityWrapper
import com.instabug.library.screenshot.ScreenshotCaptor
import com.instabug.library.util.InstabugSDKLogger
import com.instabug.library.util.LocaleUtils
import com.instabug.library.util.memory.MemoryUtils

import java.util.concurrent.Future

/**
 * Captures a screenshot of the activity with the given strategy and paints over
 * the rects extracted from the view hierarchy.
 */
class ScreenshotCapturingTask(
    override val listener: ScreenshotCaptor.CapturingCallback,
    override val activity: ActivityWrapper,
    private val capturingStrategy: CapturingStrategy,
    private val hierarchyExtractor: ScreenshotRectProvider,
) : ScreenshotRequest {
    override fun start() {
        val activity = this.activity.getActivity()
        // The wrapper may no longer hold the activity. In that case the listener is failed, and
        // neither capture nor extraction is started.
        if (activity == null) {
            listener.onCapturingFailure(Exception("Can't capture screenshot due to null activity"))
            return
        }

        if (handleLowMemory(activity, listener)) return

        InstabugSDKLogger.d("IBG-Core", "start capture screenshot")
        captureScreenshot(activity)
    }

    /**
     * Returns true after it has already failed the callback and shown a localized toast, so
     * start() must stop without capturing.
     */
    private fun handleLowMemory(activity: Activity, callback: ScreenshotCaptor.CapturingCallback): Boolean {
        if (MemoryUtils.isLowMemory(activity)) {
            InstabugSDKLogger.e("IBG-Core", "Couldn't take initial screenshot due to low memory")
            callback.onCapturingFailure(Throwable("Your activity is currently in low memory"))
            Toast.makeText(
                activity,
                LocaleUtils.getLocaleStringResource(
                    InstabugCore.getLocale(activity),
                    R.string.instabug_str_capturing_screenshot_error,
                    activity
                ),
                Toast.LENGTH_SHORT
            ).show()
            return true
        }
        return false
    }

    private fun captureScreenshot(activity: Activity) {
        // Extraction is requested before the capture starts. The future is only awaited in
        // MaskingCallback, once a bitmap arrives.
        val maskingFuture = hierarchyExtractor.extractRects(activity)

        capturingStrategy.capture(activity, createMaskingCallback(maskingFuture))
    }

    private fun createMaskingCallback(future: Future<*>) = MaskingCallback(this, future)

    /**
     * Paints in place on the given bitmap with a default Paint, which fills in opaque black, and
     * returns that same instance. An empty list leaves the bitmap unchanged.
     */
    private fun drawMaskRects(bitmap: Bitmap, rects: List<Rect>): Bitmap {
        val canvas = Canvas(bitmap)
        val paint = Paint()

        for (rect in rects) {
            canvas.drawRect(rect, paint)
        }
        return bitmap
    }

    companion object {
        @JvmStatic
        internal fun applyMasks(input: ScreenshotCapturingTask, bitmap: Bitmap, rects: List<Rect>): Bitmap {
            return input.drawMaskRects(bitmap, rects)
        }
    }
}
