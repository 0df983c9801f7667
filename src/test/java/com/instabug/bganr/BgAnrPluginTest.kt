/*
 * Robolectric tests of background-ANR migration. An old session directory, with its start-time
 * file and baseline trace, is paired with an ANR exit record from ActivityManager. A matching,
 * valid record is uploaded as a "BG_ANR" incident and linked to that session. migrate runs the
 * plugin's onStart and waits until every given session has session data. Uploads are then read
 * back from ServiceStandIn by session id. Before each test, the setup waits for the running
 * session's own baseline trace, so the migration from the app's start has finished before the test
 * adds its directories.
 */
package com.instabug.bganr

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
import android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
import android.app.ApplicationExitInfo.REASON_ANR
import android.content.Context
import com.instabug.commons.session.SessionDataController
import com.instabug.crash.di.CrashLocator
import com.instabug.library.core.InstabugCore
import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import com.instabug.library.model.State
import com.instabug.library.network.ServiceStandIn
import com.instabug.library.util.threading.PoolProvider
import java.io.ByteArrayInputStream
import java.io.File
import java.io.ObjectOutputStream
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import net.selravex.t3.waitFor
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder

@RunWith(RobolectricTestRunner::class)
class BgAnrPluginTest {
    private val app = RuntimeEnvironment.getApplication()
    private val now = System.currentTimeMillis()

    @Before
    fun waitForStartMigration() {
        // The app's start already ran the plugin's onStart: the running session has its baseline.
        val running = InstabugCore.getRunningSession()!!.id
        // Polls for up to 10 s until the baseline trace exists under the running session's bg_anr
        // directory.
        waitFor(10000, "start migration") { File(app.filesDir, "instabug/crashes/$running/bg_anr/trace-bl.txt").exists() }
    }

    /** An old session directory as an earlier process left it: start-time file and baseline trace. */
    private fun oldSession(start: Long?) = UUID.randomUUID().toString().also { id ->
        val dir = File(app.filesDir, "instabug/crashes/$id").apply { mkdirs() }
        // The start time is stored as the name of an empty file, "<millis>-sst". Passing null
        // leaves the session without a start time.
        start?.let { File(dir, "$it-sst").createNewFile() }
        BgAnrCacheDirectory.createTraceBlFile(dir)
    }

    /**
     * Records an ANR exit of this app's process at the given time. The defaults describe a valid
     * background ANR: cached importance, a plain description and the full TRACE.
     */
    private fun exitInfo(at: Long, importance: Int = IMPORTANCE_CACHED, description: String = "bg anr", trace: String = TRACE) {
        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(am).addApplicationExitInfo(
            ApplicationExitInfoBuilder.newBuilder().setProcessName(app.packageName).setReason(REASON_ANR)
                .setImportance(importance).setTimestamp(at).setDescription(description)
                .setTraceInputStream(rereadable(trace)).build()
        )
    }

    /** A device opens the trace afresh for each reader: closing this one rewinds it. */
    private fun rereadable(trace: String) = object : ByteArrayInputStream(trace.toByteArray()) {
        override fun close() = reset()
    }

    private fun migrate(vararg sessions: String): Map<String, JSONArray> {
        CrashLocator.getModules().filterIsInstance<BgAnrPlugin>().single().onStart()
        // Reads the session links again on each call, because the poll below needs fresh data
        // every time.
        val links = { SessionDataController.collectSessionsData(sessions.toList()).mapValues { it.value as JSONArray } }
        // Waits until every session has at least one link entry.
        waitFor(10000, "links") { links().values.all { it.length() > 0 } }
        return links()
    }

    private fun anrsOf(session: String) = ServiceStandIn.uploads("anr").map { it.payload }.filter { it.getString("session_id") == session }

    @Test
    fun backgroundAnrOfAnOldSessionIsMigratedUploadedAndLinked() {
        // This session started 60 s ago, and its ANR came 1 s after that start.
        val old = oldSession(now - 60000)
        exitInfo(now - 59000)
        // That session's state snapshot and two repro screenshots.
        ObjectOutputStream(File(app.filesDir, "instabug/crashes/$old/snapshot").outputStream())
            .use { it.writeObject(State.fromJson("""{"session_id":"$old"}""")) }
        File(app.filesDir, "instabug/repro_screenshots/$old").apply { mkdirs() }
            .also { File(it, "1.png").writeText("one"); File(it, "2.png").writeText("two") }
        val links = migrate(old)
        waitFor(10000, "upload") { anrsOf(old).isNotEmpty() }
        val anr = anrsOf(old).single()
        // The screenshots are sent as files of the upload, keyed by their file names.
        val shots = ServiceStandIn.uploads("anr").single { it.payload == anr }.files
        assertEquals(listOf("one", "two"), listOf("1.png", "2.png").map { String(shots.getValue(it)) })
        assertEquals("BG_ANR", anr.getString("type"))
        val error = JSONObject(anr.getString("error"))
        // The thread name and location come from the blocked "main" thread in TRACE.
        assertEquals("main", error.getJSONObject("thread").getString("threadName"))
        assertEquals("LoginActivity.kt:42", error.getJSONObject("error").getString("location"))
        val link = links.getValue(old).getJSONObject(0)
        assertEquals(anr.getString("id"), link.getString("incident_id"))
        // The link carries the incident id and is marked as validated.
        assertTrue(link.getBoolean("validated"))
        // The running session waits, pending, for its own verdict.
        val running = InstabugCore.getRunningSession()!!.id
        val pending = (SessionDataController.collectSessionsData(listOf(running))[running] as JSONArray).getJSONObject(0)
        assertEquals("BG_ANR", pending.getString("incident_type"))
        assertFalse(pending.getBoolean("validated"))
    }

    @Test
    fun onlyAValidBackgroundAnrBeforeTheNextSessionCounts() {
        // Only the newest session's ANR is valid. Each other session fails one condition: its
        // record has foreground importance; its description marks an ANR forced by the user; its
        // trace lacks the "DALVIK THREADS" header; it has no start-time file; or no record falls
        // between its start and the next session's start.
        val newest = oldSession(now - 5000).also { exitInfo(now - 4000) }
        val foreground = oldSession(now - 10000).also { exitInfo(now - 9000, importance = IMPORTANCE_FOREGROUND) }
        val forced = oldSession(now - 20000).also { exitInfo(now - 19000, description = "user request after error: ANR") }
        val noInfoOfItsOwn = oldSession(now - 30000)
        val noHeader = oldSession(now - 40000).also { exitInfo(now - 39000, trace = TRACE.replace("DALVIK THREADS (4):", "")) }
        val noStartTime = oldSession(null)
        val all = arrayOf(newest, foreground, forced, noInfoOfItsOwn, noHeader, noStartTime)
        val links = migrate(*all)
        waitFor(10000, "upload") { anrsOf(newest).isNotEmpty() }
        // Every other session is still linked and validated, but has no incident id and no upload.
        all.drop(1).forEach { session ->
            assertTrue(session, anrsOf(session).isEmpty())
            val link = links.getValue(session).getJSONObject(0)
            assertFalse(session, link.has("incident_id"))
            assertTrue(session, link.getBoolean("validated"))
        }
    }

    @Test
    fun switchedOffByTheServiceItDropsItsTraceAndMigratesNothingUntilOnAgain() {
        val plugin = CrashLocator.getModules().filterIsInstance<BgAnrPlugin>().single()
        val running = InstabugCore.getRunningSession()!!.id
        // Switching bg_anr off removes the running session's bg_anr directory and gives the
        // session a validated verdict without an incident.
        plugin.onCoreEvent(IBGSdkCoreEvent.FeaturesFetched("""{"crashes":{"bg_anr":false}}"""))
        waitFor(10000, "trace dropped") { !File(app.filesDir, "instabug/crashes/$running/bg_anr").exists() }
        val verdict = (SessionDataController.collectSessionsData(listOf(running))[running] as JSONArray).getJSONObject(0)
        assertFalse(verdict.has("incident_id"))
        assertTrue(verdict.getBoolean("validated"))
        val old = oldSession(now - 60000).also { exitInfo(now - 59000) }
        // While the feature is off, onStart migrates nothing. Posting a task to the ordered
        // "bg-anr-op" queue and waiting for it lets work queued there earlier finish first.
        plugin.onStart()
        val done = AtomicBoolean()
        PoolProvider.postOrderedIOTask("bg-anr-op") { done.set(true) }
        waitFor(10000, "queue") { done.get() }
        // The old session's baseline trace stays in place, so the session can still be migrated
        // later.
        assertTrue(File(app.filesDir, "instabug/crashes/$old/bg_anr/trace-bl.txt").exists())
        // Turning the feature back on migrates the waiting old session and uploads its ANR.
        plugin.onCoreEvent(IBGSdkCoreEvent.FeaturesFetched("""{"crashes":{"bg_anr":true}}"""))
        waitFor(10000, "upload") { anrsOf(old).isNotEmpty() }
    }

    companion object {
        /**
         * A thread dump with a header line, four threads and an end marker. Its "main" thread is
         * blocked in LoginActivity.onCreate.
         */
        val TRACE = """
            ----- pid 4242 at 2026-12-16 10:00:00.123456789+0000 -----
            Cmd line: net.selravex.t3

            DALVIK THREADS (4):
            "Signal Catcher" daemon prio=10 tid=2 Runnable
              | group="system" sCount=0 ucsCount=0 flags=0 obj=0x12c00190 self=0xb4000071
              native: #00 pc 0000000000572c0c  /apex/com.android.art/lib64/libart.so (art::DumpNativeStack+108)

            "main" prio=5 tid=1 Blocked
              | group="main" sCount=1 ucsCount=0 flags=1 obj=0x72a0b3c8 self=0xb4000070
              at net.selravex.t3.ui.LoginActivity.onCreate(LoginActivity.kt:42)
              - waiting to lock <0x0a1b2c3d> (a java.lang.Object) held by thread 3
              at android.app.Activity.performCreate(Activity.java:8595)
              at android.os.MessageQueue.nativePollOnce(Native Method)

            "worker" prio=5 tid=3 Sleeping
              | group="main" sCount=1 ucsCount=0 flags=1 obj=0x12c40000 self=0xb4000072
              at java.lang.Thread.sleep(Native Method)

            "gone" prio=5 tid=4 Terminated
              | group="main" sCount=0 ucsCount=0 flags=0 obj=0x12c50000 self=0xb4000073

            ----- end 4242 -----
        """.trimIndent()
    }
}
