/*
 * Builds a ScreenshotCapturingTask from CaptureArgs by wrapping the activity, choosing a strategy
 * from the capture type and creating a new rect provider for each request. The task does nothing
 * until start() is called.
 */
package com.instabug.library.screenshot.instacapture

import com.instabug.library.instacapture.ActivityWrapper

import kotlin.jvm.JvmStatic

object ScreenshotTaskFactory {

    @JvmStatic
    fun create(args: CaptureArgs): ScreenshotRequest {
        val hierarchyExtractor: ScreenshotRectProvider = ScreenshotRectProvider.create()
        val activityWrapper = ActivityWrapper(args.activity)
        val strategy = CapturingStrategy.forType(args.captureType)
        return ScreenshotCapturingTask(args.listener, activityWrapper, strategy, hierarchyExtractor)
    }
}
