package com.instabug.commons.caching

import com.instabug.library.Instabug
import com.instabug.library.WatchableSpansCacheDirectory
import com.instabug.library.core.InstabugCore
import java.io.File

/**
 * The crashes cache: one directory per session under `files/instabug/crashes`, named by the
 * session id, kept until every watcher consents to cleansing the old ones.
 */
class SessionCacheDirectory : WatchableSpansCacheDirectory("crashes") {

    private val rootDir: File?
        get() = Instabug.getApplicationContext()?.let { File(it.filesDir, "instabug${File.separator}crashes") }

    /**
     * The running session's directory; the first use creates it with its start-time file.
     */
    val currentSessionDirectory: File?
        get() {
            val session = InstabugCore.getRunningSession() ?: return null
            val dir = File(rootDir ?: return null, session.id)
            if (!dir.exists() && dir.mkdirs()) SessionCacheFiles.createSessionStartTimeFile(dir, session.startTime)
            return dir
        }

    val oldSessionsDirectories: List<File>
        get() {
            val currentId = InstabugCore.getRunningSession()?.id
            return rootDir?.listFiles { file -> file.isDirectory && file.name != currentId }?.toList().orEmpty()
        }
}
