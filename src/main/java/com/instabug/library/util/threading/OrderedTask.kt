/*
 * Wraps one keyed task. After the task runs, even if it throws, it sends the next queued task for
 * the same key to the delegate pool, or removes the key from the map when the queue is empty.
 */
package com.instabug.library.util.threading

import java.util.Queue

internal class OrderedTask(
    private val owner: KeyedOrderedExecutor,
    private val key: String,
    private val runnable: Runnable,
    private val tasksQueue: Queue<Runnable>
) : Runnable {
    override fun run() {
        var nextTask: Runnable? = null
        try {
            runnable.run()
        } finally {
            // Same lock as the one guarding the executor's task map
            synchronized("OrderedExecutor") {
                if (tasksQueue.isEmpty()) {
                    owner.getTasksMap().remove(key)
                } else {
                    nextTask = tasksQueue.poll()
                }
                nextTask?.let {
                    owner.getDelegate().execute(it)
                }
            }
        }
    }
}
