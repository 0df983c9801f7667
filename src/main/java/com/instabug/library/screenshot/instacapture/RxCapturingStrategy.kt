/*
 * Captures a screenshot synchronously by blocking on the first bitmap that ScreenshotProvider
 * emits, leaving out the ignored view ids from the service locator. An exception is reported,
 * logged and passed to onCapturingFailure, while a bitmap goes to onCapturingSuccess.
 */
package com.instabug.library.screenshot.instacapture

import android.app.Activity
import android.graphics.Bitmap

import com.instabug.library.core.InstabugCore
import com.instabug.library.instacapture.screenshot.ScreenshotProvider
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import com.instabug.library.screenshot.ScreenshotCaptor
import com.instabug.library.util.InstabugSDKLogger

object RxCapturingStrategy : CapturingStrategy {

    override fun capture(activity: Activity, callback: ScreenshotCaptor.CapturingCallback) {
        kotlin.runCatching {
            ScreenshotProvider.capture(activity, CoreServiceLocator.getIgnoredViewsIds())
                ?.blockingFirst()
        }.let { result ->
            result.exceptionOrNull()?.let {
                InstabugCore.reportError(it, "something went wrong while capturing screenshot using rxjava${it.message.orEmpty()}")
            }

            result.exceptionOrNull()?.let {
                InstabugSDKLogger.e("IBG-Core", "something went wrong while capturing screenshot using rxjava${it.message.orEmpty()}", it)
            }

            result.exceptionOrNull()?.let {
                callback.onCapturingFailure(it)
            }

            // If the provider returns null, the result is a success holding null, so neither
            // callback is called.
            result.getOrNull()?.let {
                callback.onCapturingSuccess(it)
            }
        }
    }
}
