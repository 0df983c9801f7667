/*
 * Checks FatalHangsDetector. A hang of the main thread longer than 2 s is written at once as an
 * ongoing JSON file in filesDir/instabug/fatal_hangs, then uploaded as ended with its duration.
 * triggerSync uploads cached hangs of other process ids and keeps this process's ongoing one. A
 * features response with fatal_hangs false then removes the cache.
 */
package com.instabug.fatalhangs

import android.app.Activity
import android.os.Process
import com.instabug.crash.di.CrashLocator
import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import com.instabug.library.network.ServiceStandIn
import java.io.File
import net.selravex.t3.waitFor
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FatalHangsDetectorTest {
    /**
     * The detector instance among the loaded crash modules, so these calls reach the one the SDK
     * drives.
     */
    private val detector = CrashLocator.getModules().filterIsInstance<FatalHangsDetector>().single()
    private val dir = File(RuntimeEnvironment.getApplication().filesDir, "instabug/fatal_hangs")

    @Test
    fun hangOfTheMainThreadIsCachedAtOnceAndSyncedWhenItEnds() {
        detector.onSleep() // a watcher left by an earlier app of this JVM
        val before = ServiceStandIn.uploads("fatal_hang").size
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        // The main (test) thread does not run its looper for more than 2 s.
        val end = System.currentTimeMillis() + 8000
        // A plain sleep loop keeps the main looper from running while it waits up to 8 s for the
        // first cached file.
        while (dir.list().isNullOrEmpty() && System.currentTimeMillis() < end) Thread.sleep(50)
        assertTrue(JSONObject(dir.listFiles()!!.single().readText()).getBoolean("ongoing"))
        waitFor(5000, "hang sync") { ServiceStandIn.uploads("fatal_hang").size > before }
        val hang = ServiceStandIn.uploads("fatal_hang").last().payload
        assertFalse(hang.getBoolean("ongoing"))
        // The reported duration is at least the 2000 ms the main thread was held.
        assertTrue(hang.getLong("duration") >= 2000)
        controller.pause().stop()
    }

    @Test
    fun syncSkipsTheOngoingHangOfThisProcessAndDisablingDropsTheCache() {
        dir.mkdirs()
        // Writes a cached hang marked ongoing for the given pid, named after its id.
        fun hang(id: String, pid: Int) = File(dir, "$id.json").apply { writeText(JSONObject().put("id", id).put("pid", pid).put("ongoing", true).toString()) }
        val own = hang("own", Process.myPid())
        // myPid plus one gives a pid other than this process's.
        val killed = hang("killed", Process.myPid() + 1)
        FatalHangsDetector.triggerSync(detector)
        assertEquals("killed", ServiceStandIn.uploads("fatal_hang").last().payload.getString("id"))
        // The uploaded hang's file is deleted, while the one of this process stays.
        assertFalse(killed.exists())
        assertTrue(own.exists())
        detector.onCoreEvent(IBGSdkCoreEvent.FeaturesFetched("""{"crashes":{"fatal_hangs":false}}"""))
        waitFor(5000, "cache dropped") { !own.exists() }
    }
}
