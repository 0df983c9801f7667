package com.instabug.library.util

import java.io.File

object FileUtils {
    /** Sorts in place, least recently modified first. */
    @JvmStatic
    fun sortByLastModifiedAsc(files: MutableList<File>) {
        files.sortBy { it.lastModified() }
    }

    /** Size in bytes of a file, or of everything under a directory. */
    @JvmStatic
    fun getSize(file: File): Long =
        if (file.isDirectory) file.listFiles()?.sumOf { getSize(it) } ?: 0L else file.length()
}
