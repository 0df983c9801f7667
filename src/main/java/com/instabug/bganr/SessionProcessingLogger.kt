/*
 * Logs each session directory's name at verbose level; only the pair's file is used, and the
 * second element is ignored.
 */
package com.instabug.bganr

import com.instabug.commons.logging.logVerbose
import java.io.File

internal object SessionProcessingLogger : (Pair<File, Any?>) -> Unit {
    override fun invoke(dirAndStartTime: Pair<File, Any?>) {
        logSession(dirAndStartTime)
    }

    fun logSession(dirAndStartTime: Pair<File, Any?>) {
        logVerbose("BG ANRs-> Processing session ${dirAndStartTime.first.name}")
    }
}
