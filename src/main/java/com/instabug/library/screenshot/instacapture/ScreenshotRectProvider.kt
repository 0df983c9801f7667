package com.instabug.library.screenshot.instacapture

import android.app.Activity
import android.graphics.Rect
import java.util.concurrent.Future

/**
 * Finds the screen rects to mask in a screenshot of the activity.
 */
interface ScreenshotRectProvider {
    fun getRectsAsync(activity: Activity): Future<List<Rect>>

    fun extractRects(activity: Activity): Future<*> = getRectsAsync(activity)

    companion object {
        @JvmStatic
        fun create(): ScreenshotRectProvider = ViewRectProviderFactory.createRectProvider()
    }
}
