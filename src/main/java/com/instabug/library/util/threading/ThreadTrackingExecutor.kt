/*
 * Records the thread that runs each task. If that thread is in a timed wait when new work arrives,
 * pending tasks are dropped and the thread is interrupted before the new task is queued.
 */
package com.instabug.library.util.threading

internal class ThreadTrackingExecutor(identifier: String) : NamedThreadPoolExecutor(identifier) {
    private fun Runnable?.wrapTask() = Runnable(fun() {
        this@ThreadTrackingExecutor.runningThread = Thread.currentThread()
        this?.run()
        this@ThreadTrackingExecutor.runningThread = null
    })

    private var runningThread: Thread? = null

    @Synchronized
    override fun execute(runnable: Runnable?) {
        if (runningThread?.state == Thread.State.TIMED_WAITING) {
            queue.clear()
            runningThread?.interrupt()
        }
        super.execute(runnable.wrapTask())
    }
}
