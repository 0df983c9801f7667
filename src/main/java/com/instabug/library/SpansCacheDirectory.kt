package com.instabug.library

import com.instabug.library.core.InstabugCore
import java.io.File

/**
 * A cache with one directory ("span") per session.
 */
interface SpansCacheDirectory {
    /** The running session's directory (the path only; it is not created here). */
    val currentSpanDirectory: File?

    /** The existing directory of the session [spanId], or null. */
    fun getSpanDirectory(spanId: String): File?
}

/**
 * Spans under <filesDir>/instabug/<name>. Features that still need the old sessions' spans register
 * as watchers; the old spans are deleted once every watcher has consented.
 */
open class WatchableSpansCacheDirectory(private val name: String) : SpansCacheDirectory {

    private val watchers = mutableSetOf<Int>()
    private val consents = mutableSetOf<Int>()

    private val rootDirectory: File?
        get() = Instabug.getApplicationContext()?.let { File(it.filesDir, "instabug${File.separator}$name") }

    override val currentSpanDirectory: File?
        get() = InstabugCore.getRunningSession()?.let { session -> rootDirectory?.let { File(it, session.id) } }

    override fun getSpanDirectory(spanId: String): File? =
        rootDirectory?.let { File(it, spanId) }?.takeIf(File::isDirectory)

    @Synchronized
    fun addWatcher(id: Int) {
        watchers += id
    }

    @Synchronized
    fun removeWatcher(id: Int) {
        watchers -= id
        consents -= id
    }

    @Synchronized
    fun consentOnCleansing(id: Int) {
        if (id !in watchers) return
        consents += id
        if (!consents.containsAll(watchers)) return
        val currentId = InstabugCore.getRunningSession()?.id
        rootDirectory?.listFiles { file -> file.isDirectory && file.name != currentId }
            ?.forEach(File::deleteRecursively)
        consents.clear()
    }
}
