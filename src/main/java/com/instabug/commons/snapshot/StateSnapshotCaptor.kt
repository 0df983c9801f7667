/*
 * Each capture queues a task on the ordered "state-snapshot" IO queue, so captures run one at a
 * time in call order. The task renames the existing snapshot to snapshot-old, then serializes a
 * freshly built State into "snapshot" in the running session's directory. A missing context or
 * session ends the task quietly, and failures are logged, not rethrown.
 */
package com.instabug.commons.snapshot

import com.instabug.commons.caching.SessionCacheDirectory
import com.instabug.commons.di.CommonsLocator
import com.instabug.commons.logging.logVerbose
import com.instabug.commons.logging.runOrLog
import com.instabug.library.Instabug
import com.instabug.library.model.State
import com.instabug.library.util.threading.PoolProvider
import java.io.File
import java.io.ObjectOutputStream

/**
 * Serializes the current [State] into the running session's directory on each capture, keeping
 * the previous snapshot as the old one.
 */
class StateSnapshotCaptor(
    private val sessionsDirectory: SessionCacheDirectory = CommonsLocator.getCrashesCacheDir()
) {
    fun capture() = PoolProvider.postOrderedIOTask("state-snapshot") {
        runCatching {
            val context = Instabug.getApplicationContext() ?: return@runCatching
            val dir = sessionsDirectory.currentSessionDirectory ?: return@runCatching
            val snapshot = getSnapshotFile(dir)
            // The rename comes before the write so the previous state survives as the old
            // snapshot. The rename's result is not checked.
            if (snapshot.exists()) snapshot.rename(getOldSnapshotFile(dir).name)
            ObjectOutputStream(snapshot.outputStream()).use { it.writeObject(State.Builder(context).build()) }
            logVerbose("State snapshot captured for session ${dir.name}")
        }.runOrLog("Couldn't capture state snapshot")
    }

    /**
     * CaptorsRegistry keys its captors by captorId. create gives a captor that uses the shared
     * crashes cache directory.
     */
    class Factory {
        val captorId get() = ID
        fun create() = StateSnapshotCaptor()
    }

    companion object {
        const val ID = 1
        fun getSnapshotFile(sessionDir: File) = File(sessionDir, "snapshot")
        fun getOldSnapshotFile(sessionDir: File) = File(sessionDir, "snapshot-old")
    }
}
