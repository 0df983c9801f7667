/*
 * Sends APM log lines to the SDK logger under one tag; debug lines get the throwable's full stack
 * trace after a newline.
 */
package com.instabug.apm.logger.internal

import com.instabug.library.util.InstabugSDKLogger

/**
 * APM's own log lines, under the "IBG-APM" tag.
 */
class InternalLogger {
    fun e(message: String) {
        InstabugSDKLogger.e(TAG, message)
    }

    fun d(message: String, throwable: Throwable) {
        InstabugSDKLogger.d(TAG, "$message\n${throwable.stackTraceToString()}")
    }

    private companion object {
        const val TAG = "IBG-APM"
    }
}
