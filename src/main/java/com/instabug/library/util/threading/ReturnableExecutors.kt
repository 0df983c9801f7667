/*
 * Runs a ReturnableRunnable on the pool and waits for its value. Failures are logged and yield
 * null instead of propagating.
 */
package com.instabug.library.util.threading

import com.instabug.library.apichecker.ReturnableRunnable
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.ThreadPoolExecutor

internal fun ThreadPoolExecutor.executeForResult(runnable: ReturnableRunnable): Any? {
    try {
        // get() blocks the caller until the task has run.
        return submit(Callable { runnable.runSafely() }).get()
    } catch (e: ExecutionException) {
        e.printStackTrace()
    } catch (e: InterruptedException) {
        e.printStackTrace()
        Thread.currentThread().interrupt()
    }

    // Reached after an ExecutionException or InterruptedException; the interrupt flag is
    // restored for the caller.
    return null
}

@Suppress("ThrowableNotThrown")
private fun ReturnableRunnable.runSafely(): Any? {
    try {
        return run()
    } catch (throwable: Throwable) {
        throwable.defensiveLog()
        // An OutOfMemoryError is reported in addition to being logged.
        if (throwable is OutOfMemoryError) {
            throwable.reportOOM()
        }
        return null
    }
}
