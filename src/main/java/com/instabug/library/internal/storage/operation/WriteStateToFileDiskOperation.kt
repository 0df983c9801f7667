package com.instabug.library.internal.storage.operation

import android.net.Uri
import java.io.File

/**
 * Writes a state's JSON text into [file] and gives the file's uri.
 */
class WriteStateToFileDiskOperation(private val file: File, private val stateJson: String) {

    fun execute(): Uri {
        file.parentFile?.mkdirs()
        file.writeText(stateJson)
        return Uri.fromFile(file)
    }
}
