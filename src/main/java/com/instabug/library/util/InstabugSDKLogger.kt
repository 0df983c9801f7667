/*
 * Each helper passes its Android priority to log, which checks it against level and writes through
 * Log.println, adding the stack trace text when a throwable is given.
 */
package com.instabug.library.util

import android.util.Log

/**
 * The SDK's log: lines below [level] (set by Instabug.Builder.setSdkDebugLogsLevel) are dropped.
 */
object InstabugSDKLogger {
    @Volatile
    @JvmStatic
    var level: Int = Log.ERROR

    @JvmStatic
    fun v(tag: String, msg: String) = log(Log.VERBOSE, tag, msg, null)

    @JvmStatic
    fun d(tag: String, msg: String) = log(Log.DEBUG, tag, msg, null)

    @JvmStatic
    fun w(tag: String, msg: String) = log(Log.WARN, tag, msg, null)

    @JvmStatic
    fun e(tag: String, msg: String) = log(Log.ERROR, tag, msg, null)

    @JvmStatic
    fun e(tag: String, msg: String, throwable: Throwable?) = log(Log.ERROR, tag, msg, throwable)

    private fun log(priority: Int, tag: String, msg: String, throwable: Throwable?) {
        // Priorities rise from VERBOSE to ERROR, so at the default ERROR level only e lines are
        // written and v, d and w are dropped.
        if (priority < level) return
        Log.println(priority, tag, if (throwable == null) msg else msg + "\n" + Log.getStackTraceString(throwable))
    }
}
