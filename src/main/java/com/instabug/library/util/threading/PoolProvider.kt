package com.instabug.library.util.threading

import java.util.concurrent.Callable
import java.util.concurrent.Future

/**
 * The SDK's background threads: an IO pool, and per-key ordered queues on top of it.
 */
object PoolProvider {
    private val ioExecutor by lazy { NamedThreadPoolExecutor("IBG-io", 4) }
    private val orderedExecutor by lazy { KeyedOrderedExecutor(ioExecutor) }

    @JvmStatic
    fun postIOTask(runnable: Runnable) = ioExecutor.execute(SafeRunnable(runnable))

    /**
     * Tasks posted with the same key run one at a time, in posting order.
     */
    @JvmStatic
    fun postOrderedIOTask(key: String, runnable: Runnable) =
        orderedExecutor.execute(key, SafeRunnable(runnable))

    @JvmStatic
    fun <T> submitIOTask(callable: Callable<T>): Future<T> = ioExecutor.submit(callable)
}
