/*
 * Wraps the task's listener so a captured bitmap is masked before it is delivered. On success it
 * waits for the rect future, paints the rects onto the bitmap and forwards it. Any error along the
 * way is reported, logged and forwarded as a failure instead.
 */
package com.instabug.library.screenshot.instacapture

import android.graphics.Bitmap
import android.graphics.Rect

import com.instabug.library.core.InstabugCore
import com.instabug.library.screenshot.ScreenshotCaptor
import com.instabug.library.util.InstabugSDKLogger

import java.util.concurrent.Future

// Helper callback that waits for the screenshot AND the masking rects
class MaskingCallback internal constructor(
    private val capturer: ScreenshotCapturingTask,
    private val maskingRects: Future<*>
) : ScreenshotCaptor.CapturingCallback {

    private val delegate: ScreenshotCaptor.CapturingCallback = capturer.listener

    override fun onCapturingSuccess(bitmap: Bitmap) {
        runCatching {
            // get() blocks until rect extraction completes. An exception from it, or a result that
            // is not a list, falls into the failure branch below.
            val rects = maskingRects.get() as List<Rect>
            ScreenshotCapturingTask.applyMasks(capturer, bitmap, rects)
        }.also { result ->
            result.exceptionOrNull()?.let {
                InstabugCore.reportError(it, "couldn't mask bitmap${it.message.orEmpty()}")
            }

            result.exceptionOrNull()?.let {
                InstabugSDKLogger.e("IBG-Core", "couldn't mask bitmap${it.message.orEmpty()}", it)
            }

            result.exceptionOrNull()?.let {
                capturer.listener.onCapturingFailure(it)
            }

            // applyMasks returns the same bitmap it painted on, so the masked screenshot is what
            // gets forwarded.
            if (result.isSuccess) {
                capturer.listener.onCapturingSuccess(result.getOrNull() as Bitmap)
            }
        }
    }

    override fun onCapturingFailure(throwable: Throwable) {
        // Propagate error to the original listener
        delegate.onCapturingFailure(throwable)
    }
}
