/*
 * Runs a ScreenshotRequest; how and where is left to implementations.
 */
package com.instabug.library.screenshot.instacapture

interface ScreenshotRequestExecutor {
    fun execute(request: ScreenshotRequest)
}
