/*
 * Checks CrashMetadataMapper.toCrashMetadata on ANR and crash models, and
 * CrashSentCallbackDispatcher.onCrashSent passing its result to the callback held in
 * CommonsLocator. The first test maps an ANR and sees the callback run on another thread. It then
 * waits for the start's IO pool to be idle, turns isMetadataCallbackEnabled off, and sees no
 * second delivery. The second test covers the default ANR message and the fields taken from a
 * crash's error JSON.
 */
package com.instabug.commons.metadata

import com.instabug.anr.model.AnrModel
import com.instabug.commons.di.CommonsLocator
import com.instabug.commons.models.Incident
import com.instabug.commons.models.IncidentMetadata
import com.instabug.crash.OnCrashSentCallback
import com.instabug.crash.di.CrashLocator
import com.instabug.crash.models.CrashMetadata
import com.instabug.crash.models.CrashModel
import com.instabug.library.model.State
import com.instabug.library.util.threading.PoolProvider
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ThreadPoolExecutor
import net.selravex.t3.waitFor
import org.apache.commons.lang3.reflect.FieldUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CrashMetadataMapperTest {
    /**
     * userAttributes has a null entry that the mapper leaves out, and the number 5 comes back as
     * the string "5".
     */
    private val state = State.Builder(RuntimeEnvironment.getApplication()).build()
        .apply { userAttributes = """{"plan":"pro","age":5,"gone":null}""" }

    /**
     * Each ANR carries the server token that the metadata is expected to report as its first
     * field.
     */
    private fun anr(error: String?) = AnrModel(IncidentMetadata.Factory.create(), Incident.Type.ANR, "s", error, "[]", state, null)
        .apply { temporaryServerToken = "srv-9" }

    @Test
    fun sentAnrReachesTheUserCallbackAsMetadata() {
        val sent = CopyOnWriteArrayList<Pair<CrashMetadata, Thread>>()
        CommonsLocator.userCrashMetadataCallback = OnCrashSentCallback { sent += it to Thread.currentThread() }
        val metadata = CrashMetadataMapper().toCrashMetadata(anr("""{"error":{"exception":"Input dispatching timed out"}}"""))
        assertEquals(CrashMetadata("srv-9", "ANRError", "ANR", "Input dispatching timed out", mapOf("plan" to "pro", "age" to "5")), metadata)
        CrashSentCallbackDispatcher.onCrashSent(metadata)
        // Other crashes of the suite may reach the callback too: only this one's entries count.
        waitFor(5000, "callback") { sent.any { it.first == metadata } }
        // The callback ran on a thread other than the test's, so delivery is asynchronous and has
        // to be waited for.
        assertNotSame(Thread.currentThread(), sent.single { it.first == metadata }.second)
        // Switched off by the service: the callback is no longer told. The start's own IO work,
        // which applies the features response (switching it on) off the main thread, ends first.
        val io = (FieldUtils.readStaticField(PoolProvider::class.java, "ioExecutor\$delegate", true) as Lazy<*>).value as ThreadPoolExecutor
        waitFor(5000, "start's IO work") { io.activeCount == 0 && io.queue.isEmpty() }
        CrashLocator.getConfigurations().isMetadataCallbackEnabled = false
        CrashSentCallbackDispatcher.onCrashSent(metadata)
        // A fixed pause, since there is no event to wait for when the callback must not run.
        Thread.sleep(300)
        assertEquals(1, sent.count { it.first == metadata })
        // Clears the callback so that crashes of later tests are not added to this list.
        CommonsLocator.userCrashMetadataCallback = null
    }

    @Test
    fun missingDataFallsBackToDefaults() {
        val mapper = CrashMetadataMapper()
        // A null error, a blank exception and a JSON with no error all give the 5000 ms default
        // message.
        listOf(null, """{"error":{"exception":" "}}""", "{}").forEach {
            assertEquals("Application Not Responding for at least 5000 ms.", mapper.toCrashMetadata(anr(it)).errorMessage)
        }
        val crash = CrashModel(IncidentMetadata.Factory.create(), Incident.Type.NonFatalCrash,
            """{"error":{"name":"IllegalStateException","message":"boom"}}""", null).apply { temporaryServerToken = "srv-1" }
        // The error JSON's name and message become errorType and errorMessage, and a NonFatalCrash
        // maps to the type Non-Fatal.
        assertEquals(CrashMetadata("srv-1", "IllegalStateException", "Non-Fatal", "boom", null), mapper.toCrashMetadata(crash))
        val bare = CrashModel(IncidentMetadata.Factory.create(), Incident.Type.FatalCrash, "{}", null)
        // A fatal crash with empty JSON gives an empty errorType, the type Crash and no message.
        assertEquals(listOf("", "Crash", null), mapper.toCrashMetadata(bare).let { listOf(it.errorType, it.incidentType, it.errorMessage) })
    }
}
