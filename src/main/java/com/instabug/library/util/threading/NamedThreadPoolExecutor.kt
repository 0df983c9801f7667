/*
 * Builds fixed-size pools of named daemon threads, declares the per-key ordered execution
 * contract, and adds two helpers for failed background tasks: one logs the throwable, one reports
 * an OutOfMemoryError.
 */
package com.instabug.library.util.threading

import com.instabug.library.core.InstabugCore
import com.instabug.library.util.InstabugSDKLogger
import java.util.concurrent.Callable
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * A pool of [threads] daemon threads named "<identifier>-<n>"; idle threads end after a minute.
 */
open class NamedThreadPoolExecutor(identifier: String, threads: Int = 1) : ThreadPoolExecutor(
    threads, threads, 1, TimeUnit.MINUTES, LinkedBlockingQueue(), NamedThreadFactory(identifier)
) {
    init {
        // Core and maximum size are equal, so every thread is a core thread; without this none
        // would ever time out and the one-minute keep-alive would do nothing.
        allowCoreThreadTimeOut(true)
    }

    private class NamedThreadFactory(private val identifier: String) : ThreadFactory {
        private val count = AtomicInteger()
        /**
         * The counter is bumped before use, so the first thread is named e.g. IBG-io-1; daemon
         * threads don't keep the JVM alive.
         */
        override fun newThread(runnable: Runnable) =
            Thread(runnable, "$identifier-${count.incrementAndGet()}").apply { isDaemon = true }
    }
}

/**
 * Runs tasks per key in order (see KeyedOrderedExecutor).
 */
interface OrderedExecutorService {
    fun execute(key: String, runnable: Runnable)
    fun <T : Any> submit(key: String, callable: Callable<T>): Future<T>
}

internal fun Throwable.defensiveLog() =
    InstabugSDKLogger.e("IBG-Core", "Error while running a background task: $message", this)

internal fun OutOfMemoryError.reportOOM() =
    InstabugCore.reportError(this, "OutOfMemoryError in a background task")
