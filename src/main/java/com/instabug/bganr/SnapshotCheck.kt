package com.instabug.bganr

import java.io.File
import java.io.InputStream

/**
 * Writes the exit-info trace into the session's baseline file, which later becomes the validated
 * trace. The trace is usable when it holds the `DALVIK THREADS` section that the parser reads.
 */
class SnapshotCheck(private val baselineFile: File) {
    fun check(traceStream: InputStream): Boolean {
        TraceStreamWriter(baselineFile)(traceStream)
        return baselineFile.useLines { lines -> lines.any(DalvikThreadHeaderMatcher) }
    }
}
