package com.instabug.bganr

import com.instabug.commons.caching.FileCacheDirectory
import com.instabug.commons.caching.SessionCacheDirectory
import java.io.File
import java.io.IOException

/**
 * Maps the crashes session cache to a per-session `bg_anr` subdirectory; no session means no
 * directory.
 */
class BgAnrCacheDirectory(
    private val parentDir: SessionCacheDirectory
) : FileCacheDirectory {

    /**
     * Returns null when there is no current session, and only builds the path, so the directory
     * may not exist yet.
     */
    override fun getFileDirectory(): File? = parentDir.currentSessionDirectory?.let {
        anrDirFor(it)
    }

    companion object BgAnrFiles {
        val bgAnrFiles: BgAnrFiles get() = this

        /**
         * Builds the path only; nothing is created on disk here.
         */
        private fun anrDirFor(sessionDir: File) = File("${sessionDir.absolutePath}${File.separator}bg_anr")

        /**
         * Returns the `bg_anr` directory of a given [sessionDir],
         * or `null` if it's not found.
         */
        fun findBgAnrDir(sessionDir: File): File? = sessionDir.listFiles { file ->
            file.isBgAnrDir
        }?.firstOrNull()

        /**
         * Returns the `trace-bl.txt` [File] inside the `bg_anr` directory of a given [sessionDir],
         * or `null` if it's not found.
         */
        fun findTraceBl(sessionDir: File): File? = findBgAnrDir(sessionDir)?.listFiles { file ->
            file.isTraceBlFile
        }?.firstOrNull()

        /**
         * Returns the `trace-vld.txt` [File] inside the `bg_anr` directory of a given [sessionDir],
         * or `null` if it's not found.
         */
        fun findTraceVld(sessionDir: File): File? = findBgAnrDir(sessionDir)?.listFiles { file ->
            file.isTraceVldFile
        }?.firstOrNull()

        /**
         * Creates the `trace-bl.txt` [File] inside the `bg_anr` directory of a given [sessionDir]
         * or returns it if it's already been created.
         */
        @Throws(IOException::class)
        fun createTraceBlFile(sessionDir: File): File {
            // The directory is created lazily so that finding nothing stays cheap; mkdirs also
            // creates any missing parent session directory.
            val dir = anrDirFor(sessionDir)
            if (!dir.exists()) dir.mkdirs()

            val traceFile = File("${dir.absolutePath}${File.separator}trace-bl.txt")
            // createNewFile may throw IOException; an existing file is returned untouched, so
            // repeated calls never truncate it.
            if (!traceFile.exists()) traceFile.createNewFile()

            return traceFile
        }

        /**
         * The name checks are exact and case-sensitive; only the directory check also requires
         * isDirectory.
         */
        private val File.isBgAnrDir get() = isDirectory && name == "bg_anr"
        private val File.isTraceBlFile get() = name == "trace-bl.txt"
        private val File.isTraceVldFile get() = name == "trace-vld.txt"
    }
}
