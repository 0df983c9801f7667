package com.instabug.library.diagnostics

import com.instabug.library.core.InstabugCore

/**
 * The SDK's report of its own non-fatal errors.
 */
object IBGDiagnostics {
    @JvmStatic
    fun reportNonFatal(throwable: Throwable, message: String) {
        InstabugCore.reportError(throwable, message)
    }
}
