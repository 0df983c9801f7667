/*
 * Runs tasks that share a key one after another on the delegate pool, while tasks with different
 * keys can run in parallel. The first task for a key starts at once. Later tasks for that key wait
 * in its queue until the running OrderedTask finishes and dispatches the next one, or removes the
 * key once the queue is empty.
 */
package com.instabug.library.util.threading

import java.util.LinkedHashMap
import java.util.LinkedList
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.FutureTask

internal class KeyedOrderedExecutor constructor(private val delegate: ExecutorService) : OrderedExecutorService, ExecutorService by delegate {

    @Volatile
    private var tasksMap = LinkedHashMap<String, LinkedList<Runnable>>()

    override fun execute(key: String, runnable: Runnable) {
        enqueue(key, runnable)
    }

    override fun <T : Any> submit(key: String, callable: Callable<T>): Future<T> {
        // The same FutureTask is queued and returned, so the caller's Future completes only when
        // its turn comes.
        with(FutureTask(callable)) {
            enqueue(key, this)
            return this
        }
    }

    internal fun getDelegate() = delegate

    internal fun getTasksMap() = tasksMap

    private fun enqueue(key: String, task: Runnable) {
        val isFirst: Boolean

        val orderedTask: OrderedTask

        synchronized("OrderedExecutor") {

            isFirst = tasksMap[key] == null

            val taskQueue = tasksMap.getOrPut(key) { LinkedList() }

            orderedTask = OrderedTask(this, key, task, taskQueue)

            // If the key is already present, a task for it is running, so this one waits instead
            // of starting.
            if (!isFirst) taskQueue.offerLast(orderedTask)
        }

        if (isFirst) execute(orderedTask)
    }
}
