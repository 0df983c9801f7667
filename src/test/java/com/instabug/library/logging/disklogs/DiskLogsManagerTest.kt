/*
 * Checks DiskLogsManager on a logs folder in filesDir, where log files are named after a
 * millisecond timestamp. getLatestLogFile reuses today's newest file or starts a new one.
 * deleteOldestLog chooses by last-modified time, not by name. The size checks follow their
 * defaults until a features response sets disk_size_limit and in_memory_limit.
 */
package com.instabug.library.logging.disklogs

import android.os.SystemClock
import com.instabug.library.internal.resolver.LoggingSettingResolver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DiskLogsManagerTest {
    private val dir = File(RuntimeEnvironment.getApplication().filesDir, "logs").apply { mkdirs() }
    private val day = 24 * 3600 * 1000L

    /**
     * Creates a log named after ms with a chosen size and last-modified time, so the date in its
     * name and its modification time can differ.
     */
    private fun log(ms: Long, modified: Long = ms, bytes: Int = 0) =
        File(dir, "$ms.txt").apply { writeBytes(ByteArray(bytes)); setLastModified(modified) }

    @Test
    fun latestLogIsTodaysNewestOrANewOne() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()) // DateUtils reads Robolectric's clock
        val first = DiskLogsManager.getLatestLogFile(dir)!!
        assertTrue(first.exists() && DiskLogsManager.isFromToday(first))
        // A second call returns the same file while it is still from today.
        assertEquals(first, DiskLogsManager.getLatestLogFile(dir))
        val now = System.currentTimeMillis()
        // the newest file is named after yesterday: a new one is started
        first.setLastModified(now - 10_000)
        // old is the most recently modified file, but its name is a day back.
        val old = log(now - day, modified = now)
        Thread.sleep(5)
        val next = DiskLogsManager.getLatestLogFile(dir)!!
        assertTrue(next != old && next != first && DiskLogsManager.isFromToday(next))
        // A name that is not a number gives -1 and never counts as today.
        assertEquals(-1L, DiskLogsManager.getTimestampFromName(File(dir, "notes.txt")))
        assertFalse(DiskLogsManager.isFromToday(File(dir, "notes.txt")))
        assertNull(DiskLogsManager.getLatestLogFile(null))
    }

    @Test
    fun oldestIsDeletedAndLimitsApply() {
        val now = System.currentTimeMillis()
        val a = log(now - 3 * day, modified = now - 1_000, bytes = 3000)
        val b = log(now - 2 * day, modified = now - 9_000, bytes = 3000)
        val c = log(now - day, modified = now - 5_000, bytes = 14_000)
        // b has the oldest last-modified time although its name is not the oldest, and it alone is
        // deleted.
        DiskLogsManager.deleteOldestLog(dir)
        assertEquals(listOf(true, false, true), listOf(a, b, c).map(File::exists))
        // After the deletion, a and c hold 3000 + 14,000 = 17,000 bytes, under the size limit, and
        // a's 3000 bytes are under the per-file limit.
        assertFalse(DiskLogsManager.isOverLogSizeLimit(dir))
        assertFalse(DiskLogsManager.isOverLogLimit(a))
        log(now, bytes = 3000)
        // Another 3000 bytes takes the folder over the size limit, and c's 14,000 bytes are over
        // the per-file limit.
        assertTrue(DiskLogsManager.isOverLogSizeLimit(dir))
        assertTrue(DiskLogsManager.isOverLogLimit(c))
        // A raised disk limit and a lowered in-memory limit turn both answers round: a's 3000
        // bytes now exceed 2000.
        LoggingSettingResolver.getInstance().handleFeaturesResponse("""{"logs":{"disk_size_limit":100000,"in_memory_limit":2000}}""")
        try {
            assertFalse(DiskLogsManager.isOverLogSizeLimit(dir))
            assertTrue(DiskLogsManager.isOverLogLimit(a))
        } finally {
            // An empty response resets the limits for later tests.
            LoggingSettingResolver.getInstance().handleFeaturesResponse("{}")
        }
    }
}
