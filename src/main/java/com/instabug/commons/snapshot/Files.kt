package com.instabug.commons.snapshot

import java.io.File

/**
 * Renames the file in place, keeping its directory; true when it was renamed.
 */
fun File.rename(newName: String): Boolean = renameTo(File(parentFile, newName))
