package com.instabug.commons.logging

import com.instabug.library.core.InstabugCore
import com.instabug.library.util.InstabugSDKLogger

private const val TAG = "IBG-CR"

fun logVerbose(msg: String) = InstabugSDKLogger.v(TAG, msg)

fun logWarning(msg: String) = InstabugSDKLogger.w(TAG, msg)

/**
 * Returns the value, or logs the failure (and reports it as an SDK error when [report] is true)
 * and returns [default].
 */
fun <T> Result<T>.getOrLogError(default: T, msg: String, report: Boolean = true): T =
    getOrElse { error ->
        InstabugSDKLogger.e(TAG, msg, error)
        if (report) InstabugCore.reportError(error, msg)
        default
    }

/**
 * Logs a failure and hands the same result on.
 */
fun <T> Result<T>.runOrLog(msg: String): Result<T> =
    onFailure { InstabugSDKLogger.e(TAG, msg, it) }
