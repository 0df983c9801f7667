package com.instabug.library.internal.storage

import android.content.Context
import com.instabug.library.internal.storage.operation.WriteStateToFileDiskOperation

/**
 * Entry to the disk operations: `DiskUtils.with(context).writeOperation(op).execute()` runs the
 * operation on the calling thread.
 */
class DiskUtils private constructor() {

    fun writeOperation(operation: WriteStateToFileDiskOperation) = operation

    companion object {
        @JvmStatic
        fun with(context: Context) = DiskUtils()
    }
}
