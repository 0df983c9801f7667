/*
 * Adapts BgAnrMigrator.validateSession into a callback over (directory, start time) pairs, also
 * passing a shared start time.
 */
package com.instabug.bganr

import android.content.Context
import java.io.File
import kotlin.jvm.internal.Ref

internal class SessionDirectoryProcessor(
    private val processor: BgAnrMigrator,
    private val context: Context,
    private val startTime: Ref.LongRef
) : (Pair<File, Long?>) -> Unit {
    override fun invoke(dirAndStartTime: Pair<File, Long?>) {
        processDirectory(dirAndStartTime)
    }

    fun processDirectory(dirAndStartTime: Pair<File, Long?>) {
        // The ref's element is read on each call, so writes to it made after construction are
        // seen.
        processor.validateSession(
            context,
            dirAndStartTime,
            startTime.element
        )
    }
}
