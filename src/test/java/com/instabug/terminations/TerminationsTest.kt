/*
 * Checks the terminations flow. A foreground marker left in shared preferences for a process that
 * is gone becomes a termination that is uploaded only once. TerminationFactory writes the state
 * and an encrypted zip of the repro screenshots. TerminationSyncManager uploads reports and
 * attachments, ten reports per sync, and the attachment callbacks re-encrypt on failure and delete
 * on success. The attempts count serves as a step: each test reads the cached terminations through
 * the caching manager to see which step they reached.
 */
package com.instabug.terminations

import com.instabug.commons.models.IncidentMetadata
import com.instabug.crash.di.CrashLocator
import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import com.instabug.library.internal.storage.AttachmentsUtility
import com.instabug.library.model.Attachment
import com.instabug.library.model.State
import com.instabug.library.network.ServiceStandIn
import com.instabug.library.networkv2.RequestResponse
import com.instabug.terminations.di.ServiceLocator
import com.instabug.terminations.model.Termination
import com.instabug.terminations.model.TerminationFactory
import com.instabug.terminations.sync.AttachmentUploadCallback
import com.instabug.terminations.sync.TerminationAttachmentCallbacks
import com.instabug.terminations.sync.TerminationSaveAction
import com.instabug.terminations.sync.TerminationSyncManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import net.selravex.t3.waitFor
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.zip.ZipInputStream
import kotlin.jvm.internal.Ref

@RunWith(RobolectricTestRunner::class)
class TerminationsTest {
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * A small State with activity, session and OS version, against which the uploaded report
     * fields are checked.
     */
    private val state = State.fromJson("""{"current_activity":"net.x.MainActivity","session_id":"s1","os_version":"15"}""")
    /**
     * Two screenshots written as text files; zips built from this folder list them as 1.png and
     * 2.png.
     */
    private val repro = File(ctx.cacheDir, "repro").apply { mkdirs(); File(this, "1.png").writeText("one"); File(this, "2.png").writeText("two") }
    private fun cached() = ServiceLocator.getCachingManager().retrieve(ctx)
    /**
     * Lists the entry names of a zip held in memory, in stored order.
     */
    private fun zipNames(bytes: ByteArray) = ZipInputStream(bytes.inputStream()).use { z -> generateSequence { z.nextEntry?.name }.toList() }

    @Test
    fun markerOfADeadProcessBecomesASyncedTermination() {
        val plugin = CrashLocator.getModules().filterIsInstance<TerminationsPlugin>().single()
        // The marker carries pid -1, a pid no live process has, with session s9 and the state as
        // JSON.
        CoreServiceLocator.getInstabugSharedPreferences(ctx, "instabug")!!.edit().putString("ibg_terminations_foreground",
            JSONObject().put("pid", -1).put("session_id", "s9").put("state", state.toJson()).toString()).commit()
        // Start followed by network activation leads to the upload of the s9 termination.
        plugin.onStart()
        plugin.onCoreEvent(IBGSdkCoreEvent.NetworkActivated)
        waitFor(5000, "the termination report") { ServiceStandIn.uploads("termination").any { it.payload.optString("session_id") == "s9" } }
        // After the upload the cache is emptied.
        waitFor(5000, "the cleanup") { cached().isEmpty() }
        // the marker is used once
        plugin.onStart()
        plugin.onCoreEvent(IBGSdkCoreEvent.NetworkActivated)
        // A pause rather than a wait, because a second upload must not happen.
        Thread.sleep(300)
        assertEquals(1, ServiceStandIn.uploads("termination").count { it.payload.optString("session_id") == "s9" })
    }

    @Test
    fun factoryWritesStateAndZipsReproScreenshots() {
        // The factory stores the state on disk, and state stays null until loadState reads it
        // back.
        val t = TerminationFactory.createTermination(ctx, 42, "s1", state, repro)
        assertEquals("s1", t.sessionId)
        assertNull(t.state)
        t.loadState(ctx)
        assertEquals("net.x.MainActivity", t.state!!.getStateItems().single { it.key == "current_activity" }.value)
        val zip = t.attachments.single()
        assertEquals(Attachment.Type.VISUAL_USER_STEPS to true, zip.type to zip.isEncrypted)
        // The zip sits in the termination's own saving directory.
        assertTrue(File(zip.localPath!!).parentFile == t.getSavingDirOnDisk(ctx))
        // decryptAttachment returns true and leaves the plain zip at localPath, whose entries are
        // then read.
        assertTrue(AttachmentsUtility.decryptAttachment(zip))
        assertEquals(listOf("1.png", "2.png"), zipNames(File(zip.localPath!!).readBytes()))
        // equality is metadata + id only
        val same = TerminationFactory.createTerminationWith(42, t.metadata) { it.setAttempts(3) }
        assertEquals(t to t.hashCode(), same to same.hashCode())
        assertNotEquals(t, TerminationFactory.createTerminationWith(43, t.metadata) {})
        assertNotEquals(t, TerminationFactory.createTerminationWith(42, IncidentMetadata.Factory.create()) {})
        // no context: no files; no screenshots: no attachment
        val bare = TerminationFactory.createTermination(null, 1, "s2", state, repro)
        // Without a context there is no state file and no attachment.
        assertEquals(null to 0, bare.stateUri to bare.attachments.size)
        // A missing screenshots folder gives no attachment.
        assertEquals(0, TerminationFactory.createTermination(ctx, 2, "s2", state, File(ctx.cacheDir, "none")).attachments.size)
    }

    @Test
    fun syncReportsUploadsAndClearsWithinTheRateLimit() {
        val before = ServiceStandIn.uploads().size
        // Only the first of the 11 terminations has screenshots, so one attachment upload is
        // expected.
        TerminationSaveAction(TerminationFactory.createTermination(ctx, 100, "s1", state, repro))
        (101L..110L).forEach { TerminationSaveAction(TerminationFactory.createTermination(ctx, it, "s$it", state, null)) }
        // One sync over 11 cached terminations sends 10 reports.
        TerminationSyncManager().sync()
        val uploads = ServiceStandIn.uploads().drop(before)
        val reports = uploads.filter { it.kind == "termination" }
        assertEquals(10, reports.size)
        val first = reports.first().payload
        // The first report is id 100, with the state's activity and OS version.
        assertEquals(listOf(100L, "s1", "net.x.MainActivity", "15"),
            listOf(first.getLong("id"), first.getString("session_id"), first.getString("activity_name"), first.getString("os_version")))
        // The attachment upload's single file is the zip of the two screenshots.
        val file = uploads.single { it.kind == "termination_attachment" }.files.values.single()
        assertEquals(listOf("1.png", "2.png"), zipNames(file))
        // the 11th waits in the cache, still at its first step
        assertEquals(listOf(110L to 1), cached().map { it.terminationId to it.getAttempts() })
    }

    @Test
    fun attachmentCallbacksCountDeleteAndReencrypt() {
        // The termination starts at step 2; once both attachments succeed it moves to 3.
        val t = TerminationFactory.createTerminationWith(7, IncidentMetadata.Factory.create()) { it.setAttempts(2) }
        val files = listOf("a", "b").map { n -> File(ctx.filesDir, "$n.log").apply { writeText(n) } }
        t.attachments = files.map { f -> Attachment().apply { name = f.name; localPath = f.path } }
        TerminationSaveAction(t)
        val callbacks = TerminationAttachmentCallbacks(Ref.IntRef(), t, TerminationSyncManager())
        // One failed upload encrypts every attachment in place: no file still reads as a or b.
        AttachmentUploadCallback(callbacks, t.attachments[0]).onFailed(RuntimeException("offline"))
        assertTrue(t.attachments.all { it.isEncrypted })
        assertFalse(files.any { it.readText() in setOf("a", "b") })
        // Decrypting restores the original text.
        t.attachments.forEach { assertTrue(AttachmentsUtility.decryptAttachment(it)) }
        assertArrayEquals(arrayOf("a", "b"), files.map { it.readText() }.toTypedArray())
        // The first success deletes only that file, and the cached termination stays at step 2.
        AttachmentUploadCallback(callbacks, t.attachments[0]).onSucceeded(RequestResponse(200, "srv-1"))
        assertEquals(listOf(false, true), files.map(File::exists))
        assertEquals(listOf(7L to 2), cached().map { it.terminationId to it.getAttempts() })
        // The second success completes 2 of 2: the step becomes 3, the file is deleted and the
        // termination leaves the cache.
        AttachmentUploadCallback(callbacks, t.attachments[1]).onSucceeded(null)
        assertEquals(3 to false, t.getAttempts() to files[1].exists())
        assertEquals(emptyList<Termination>(), cached())
        // a termination cached at step 3 is only cleaned up by the next sync
        val before = ServiceStandIn.uploads().size
        // Cached at step 3, the termination makes the sync upload nothing and only remove it.
        TerminationSaveAction(TerminationFactory.createTerminationWith(8, IncidentMetadata.Factory.create()) { it.setAttempts(3) })
        TerminationSyncManager().sync()
        assertEquals(before to emptyList<Termination>(), ServiceStandIn.uploads().size to cached())
    }
}
