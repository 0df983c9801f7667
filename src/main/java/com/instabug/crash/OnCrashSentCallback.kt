/*
 * A fun interface, so a Kotlin lambda can serve as the app's callback.
 */
package com.instabug.crash

import com.instabug.crash.models.CrashMetadata

fun interface OnCrashSentCallback {
    fun onCrashSent(crashMetaData: CrashMetadata)
}
