package com.instabug.commons

import android.app.ActivityManager.RunningAppProcessInfo
import android.app.ApplicationExitInfo
import java.io.InputStream

/**
 * One process exit: when, why, how important the process was, and its trace if the system kept one.
 */
class AnrInfo(
    val timestamp: Long,
    val reason: Int,
    val importance: Int,
    val description: String?,
    private val traceStream: () -> InputStream?
) {
    fun openTraceStream(): InputStream? = traceStream()

    override fun toString() =
        "AnrInfo(timestamp=$timestamp, reason=$reason, importance=$importance, description=$description)"
}

/**
 * An ANR of a process that was not in the foreground.
 */
val AnrInfo.isBGIncident: Boolean
    get() = reason == ApplicationExitInfo.REASON_ANR && importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND

/**
 * The user force-closed the app from the system's error dialog (the platform describes that exit
 * as "user request after error").
 */
val AnrInfo.isForceERROR: Boolean
    get() = description.orEmpty().contains("user request after error", ignoreCase = true)

/**
 * Runs [check] on the incident's trace and closes it; without a trace the incident is not valid.
 */
fun validateIncident(info: AnrInfo, check: (InputStream) -> Boolean): Boolean =
    info.openTraceStream()?.use(check) ?: false
