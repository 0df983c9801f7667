package com.instabug.commons.caching

import com.instabug.library.SpansCacheDirectory
import com.instabug.library.model.State
import java.io.File

object SessionCacheFiles {
    /**
     * The `<epoch ms>-sst` file that holds a session directory's start time in its name.
     */
    fun findSessionStartTimeFile(sessionDir: File): File? =
        sessionDir.listFiles { file -> file.name.endsWith("-sst") }?.firstOrNull()

    internal fun createSessionStartTimeFile(sessionDir: File, startTime: Long) =
        File(sessionDir, "$startTime-sst").createNewFile()
}

/**
 * The repro screenshots directory of the session that [state] was captured in, if it still exists.
 */
fun getOldSpanDir(spansDir: SpansCacheDirectory, state: State): File? =
    state.sessionId?.let(spansDir::getSpanDirectory)?.takeIf(File::exists)
