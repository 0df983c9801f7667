/*
 * Checks executors and helpers of the threading package. KeyedOrderedExecutor runs the tasks of
 * one key in submission order on a four-thread pool, even when one of them throws. SafeRunnable
 * and NamedThreadPoolExecutor.executeForResult swallow failures, and executeForResult returns null
 * for them. ThreadTrackingExecutor interrupts a task stuck in a timed wait and drops what was
 * queued behind it. The OutOfMemoryError from SafeRunnable is then expected in the diagnostics
 * upload.
 */
package com.instabug.library.util.threading

import com.instabug.commons.diagnostics.DiagnosticsPlugin
import com.instabug.crash.di.CrashLocator
import com.instabug.library.network.ServiceStandIn
import java.util.Collections
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import net.selravex.t3.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExecutorsTest {
    @Test
    fun keyedExecutorRunsEachKeysTasksInOrder() {
        val executor = KeyedOrderedExecutor(Executors.newFixedThreadPool(4))
        val runs = Collections.synchronizedList(mutableListOf<String>())
        repeat(30) { i ->
            listOf("a", "b").forEach { key ->
                executor.execute(key) {
                    // A random sleep of 0 to 3 ms varies the timing between tasks, so the order
                    // check below is not met by chance.
                    Thread.sleep((0L..3L).random())
                    runs += "$key$i"
                    if (i == 10) error("task $key$i fails") // the queue goes on
                }
            }
        }
        // submit returns a future that holds the Callable's value.
        assertEquals(42, executor.submit("a", Callable { 42 }).get(5, TimeUnit.SECONDS))
        // 60 runs means 30 for each key, and an empty tasks map means no key still has a queue.
        waitFor(5000, "all tasks") { runs.size == 60 && executor.getTasksMap().isEmpty() }
        // Within a key the runs go from 0 to 29 in order, including those after the failing task
        // 10.
        listOf("a", "b").forEach { key -> assertEquals((0 until 30).map { "$key$it" }, runs.filter { it.startsWith(key) }) }
        executor.shutdown()
    }

    @Test
    fun safetyHelpersSwallowFailuresAndStopAStuckTask() {
        SafeRunnable { throw IllegalStateException("boom") }.run()
        SafeRunnable { throw OutOfMemoryError("oom in a task") }.run()
        val pool = NamedThreadPoolExecutor("test")
        assertEquals("done", pool.executeForResult { "done" })
        // A throwing task gives null.
        assertNull(pool.executeForResult { error("fails") })
        // A task stuck in a timed wait is interrupted, and the tasks queued behind it are dropped.
        val executor = ThreadTrackingExecutor("tracking")
        val events = Collections.synchronizedList(mutableListOf<String>())
        val gate = CountDownLatch(1)
        // The latch holds the first task until the second is queued behind it; only then does the
        // first begin its 10 s sleep.
        executor.execute { gate.await(); try { Thread.sleep(10000) } catch (e: InterruptedException) { events += "interrupted" } }
        executor.execute { events += "queued" }
        gate.countDown()
        // Waits until a thread named tracking is in TIMED_WAITING, the state that the sleep puts
        // it in.
        waitFor(5000, "timed wait") { Thread.getAllStackTraces().keys.any { it.name.startsWith("tracking") && it.state == Thread.State.TIMED_WAITING } }
        executor.execute { events += "next" }
        waitFor(5000, "next task") { events.size == 2 }
        // Only interrupted and next are recorded, so the queued task never ran.
        assertEquals(listOf("interrupted", "next"), events)
        // The OutOfMemoryError went to the SDK's diagnostics, sent when the app goes to the background.
        CrashLocator.getModules().filterIsInstance<DiagnosticsPlugin>().single().onSleep()
        waitFor(5000, "diagnostics") {
            ServiceStandIn.uploads("diagnostics").any { it.payload.getJSONArray("errors").toString().contains("oom in a task") }
        }
    }
}
