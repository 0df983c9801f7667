package com.instabug.commons.caching

import java.io.File

interface FileCacheDirectory {
    fun getFileDirectory(): File?

    /**
     * Deletes the directory with everything in it; nothing happens when there is none.
     */
    fun deleteFileDir() {
        getFileDirectory()?.deleteRecursively()
    }
}
