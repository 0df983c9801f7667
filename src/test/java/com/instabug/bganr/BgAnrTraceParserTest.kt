/*
 * Checks that BgAnrTraceParser turns the shared BgAnrPluginTest.TRACE text into a report JSON
 * object and a threads array. The first test reads the blocked thread's fields, the error's name,
 * location and stack trace, the thread counts and the order of threads. The second passes two more
 * arguments as limits, then feeds edited copies of the trace to cover a native top frame and a
 * trace without its DALVIK THREADS header.
 */
package com.instabug.bganr

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BgAnrTraceParserTest {
    private val trace = BgAnrPluginTest.TRACE

    @Test
    fun parsesTheDalvikThreadsOfATrace() {
        // parseTrace returns a pair, destructured here: the report with its thread, error and
        // counts, and the array of the threads it kept.
        val (report, threads) = BgAnrTraceParser().parseTrace(trace.byteInputStream(), "ANRError", "Not responding")
        val thread = report.getJSONObject("thread")
        assertEquals(listOf("main", 1L, 5, "Blocked", "main"), listOf(thread.getString("threadName"), thread.getLong("threadId"),
            thread.getInt("threadPriority"), thread.getString("threadState"), thread.getJSONObject("threadGroup").getString("name")))
        val error = report.getJSONObject("error")
        assertEquals("ANRError", error.getString("name"))
        assertEquals("LoginActivity.kt:42", error.getString("location"))
        // The stack trace is the given message followed by one line per frame, each written as a
        // tab, a space and the frame, ending in a newline.
        assertEquals(
            "Not responding\n\t at net.selravex.t3.ui.LoginActivity.onCreate(LoginActivity.kt:42)\n" +
                "\t at android.app.Activity.performCreate(Activity.java:8595)\n\t at android.os.MessageQueue.nativePollOnce(Native Method)\n",
            error.getString("stackTrace")
        )
        // With no limits passed, nothing is counted as dropped.
        assertEquals(1, report.getInt("terminatedThreads"))
        assertEquals(0, report.getInt("droppedThreads"))
        // Threads keep their order in the trace, so main is at index 1, the entry flagged isMain
        // below.
        assertEquals(listOf("Signal Catcher", "main", "worker"), (0 until threads.length()).map { threads.getJSONObject(it).getJSONObject("thread").getString("threadName") })
        assertTrue(threads.getJSONObject(1).getJSONObject("thread").getBoolean("isMain"))
        assertFalse(threads.getJSONObject(0).getJSONObject("thread").getBoolean("isMain"))
    }

    @Test
    fun limitsKeepTheMainThreadAndCountWhatIsDropped() {
        // Two threads at most: one slot is held for main, so "worker" after it is dropped.
        val (report, threads) = BgAnrTraceParser().parseTrace(trace.byteInputStream(), "ANRError", "x", 2, 1)
        assertEquals(2, threads.length())
        assertEquals(1, report.getInt("droppedThreads"))
        val main = threads.getJSONObject(1).getJSONObject("thread")
        assertEquals("\t at net.selravex.t3.ui.LoginActivity.onCreate(LoginActivity.kt:42)\n", main.getString("stackTrace"))
        // The main thread keeps one frame under the second limit and counts the rest: 3 frames
        // minus 1 kept gives 2 droppedFrames.
        assertEquals(2, main.getInt("droppedFrames"))
        // A top frame in native code, and a trace without its DALVIK THREADS section.
        val nativeTop = BgAnrTraceParser().parseTrace(trace.replace(Regex("  at net.*\n.*\n.*\n"), "").byteInputStream(), "A", "x").first
        // The regex removes the net frame line and the two lines after it, so a native frame is on
        // top, and its location is written with line -2.
        assertEquals("Native Method:-2", nativeTop.getJSONObject("error").getString("location"))
        val headless = BgAnrTraceParser().parseTrace(trace.replace("DALVIK THREADS (4):", "").byteInputStream(), "A", "x")
        // Without the header no thread is parsed: the report has no error key and the array is
        // empty.
        assertFalse(headless.first.has("error"))
        assertEquals(0, headless.second.length())
    }
}
