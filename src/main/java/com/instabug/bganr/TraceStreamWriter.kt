/*
 * Copies a whole stream into targetFile, replacing its contents, and closes only the output.
 */
package com.instabug.bganr

import java.io.File
import java.io.InputStream

internal class TraceStreamWriter(private val targetFile: File) : (InputStream) -> Unit by { traceInput ->
    targetFile.outputStream().use(traceInput::copyTo)
}
