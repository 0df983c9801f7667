/*
 * A thread callback that does nothing with the thread.
 */
package com.instabug.library.util.threading

internal object NoOpThreadConsumer : (Thread) -> Unit {
    override fun invoke(thread: Thread) = consume(thread)

    fun consume(thread: Thread) {}
}
