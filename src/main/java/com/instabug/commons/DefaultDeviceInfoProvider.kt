/*
 * Turns the app's recorded process exits that are newer than baseTime into AnrInfo, oldest first;
 * each trace stream opens only on request.
 */
package com.instabug.commons

import android.app.ActivityManager
import android.content.Context

/**
 * Reads the app's historical process exit reasons from the ActivityManager (Android 11+).
 */
class DefaultDeviceInfoProvider : DeviceInfoProvider {
    override fun extract(ctx: Context, baseTime: Long): ExitInfo {
        val activityManager = ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // A pid of 0 and a max of 0 ask for every recorded exit of the package.
        return ExitInfo(
            activityManager.getHistoricalProcessExitReasons(ctx.packageName, 0, 0)
                .filter { it.timestamp > baseTime }
                .sortedBy { it.timestamp }
                .map { info -> AnrInfo(info.timestamp, info.reason, info.importance, info.description) { info.traceInputStream } }
        )
    }
}
