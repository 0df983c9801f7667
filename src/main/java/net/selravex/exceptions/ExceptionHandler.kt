package net.selravex.exceptions

import com.instabug.crash.CrashReporting
import net.selravex.t3.logger.LogUtil

/**
 * Handled exceptions are logged and reported as non-fatals; uncaught ones go to the handler given
 * to setHandler.
 */
object ExceptionHandler {
    private const val TAG = "ExceptionHandler"

    @JvmStatic
    fun handleException(msg: String, e: Throwable) {
        LogUtil.printErrStackTrace(TAG, e, "%s", msg)
        CrashReporting.reportException(e, msg)
    }

    /**
     * The handler runs first; the default handler that was set before then ends the thread as it
     * did.
     */
    @JvmStatic
    fun setHandler(handler: (Thread, Throwable) -> Unit) {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            LogUtil.printErrStackTrace(TAG, e, "uncaught in %s", thread.name)
            handler(thread, e)
            LogUtil.sync()
            previous?.uncaughtException(thread, e)
        }
    }
}
