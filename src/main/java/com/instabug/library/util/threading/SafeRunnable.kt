/*
 * Runs a possibly null Runnable and swallows any Throwable, logging it and also reporting an
 * OutOfMemoryError.
 */
package com.instabug.library.util.threading

@Suppress("ThrowableNotThrown")
internal class SafeRunnable(private val runnable: Runnable?) : Runnable {
    override fun run() {
        try {
            runnable?.run()
        } catch (throwable: Throwable) {
            throwable.defensiveLog()
            if (throwable is OutOfMemoryError) {
                throwable.reportOOM()
            }
        }
    }
}
