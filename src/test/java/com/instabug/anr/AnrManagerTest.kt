/*
 * Robolectric tests of ANR detection. The first test blocks the main thread while an activity is
 * started and expects one "anr" upload that carries the running session and this test's stack. The
 * second runs AnrWatchdog directly and checks which AnrEventListener callbacks it makes when no
 * activity is started and when ANR is switched off.
 */
package com.instabug.anr

import android.app.Activity
import com.instabug.anr.cache.AnrCache
import com.instabug.anr.model.AnrModel
import com.instabug.anr.model.AnrSnapshot
import com.instabug.crash.di.CrashLocator
import com.instabug.library.core.InstabugCore
import com.instabug.library.network.ServiceStandIn
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnrManagerTest {
    /**
     * Finds the single AnrManager among the crash modules; as a getter, it looks the manager up
     * again on each use.
     */
    private val manager get() = CrashLocator.getModules().filterIsInstance<AnrManager>().single()

    @Test
    fun blockedMainThreadWithAStartedActivityIsReportedAsAnr() {
        manager.stopWatchdog() // one left by an earlier app of this JVM
        // Counts the uploads that already exist, so that drop(before) examines only the ones from
        // this test.
        val before = ServiceStandIn.uploads("anr").size
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        // The main (test) thread does not run its looper: the watchdog's ping stays unanswered.
        val end = System.currentTimeMillis() + 15000
        // Polls every 100 ms for up to 15 s. The test thread sleeping here is what leaves the main
        // looper unable to answer.
        while (ServiceStandIn.uploads("anr").size == before && System.currentTimeMillis() < end) Thread.sleep(100)
        val anr = ServiceStandIn.uploads("anr").drop(before).single().payload
        assertEquals("ANR", anr.getString("type"))
        assertEquals(1, anr.getInt("anr_type"))
        assertEquals(InstabugCore.getRunningSession()!!.id, anr.getString("session_id"))
        assertTrue(JSONObject(anr.getString("error")).getJSONObject("error").getString("stackTrace").contains("AnrManagerTest"))
        // Expects AnrCache to hold no ANR once it has been uploaded.
        assertEquals(0, AnrCache.getAnrsCount())
        controller.pause().stop()
    }

    @Test
    fun watchdogEndsWithoutReportWhenNoActivityIsStartedOrAnrIsOff() {
        val calls = mutableListOf<String>()
        val listener = object : AnrEventListener {
            override fun onAnrDetected(anr: AnrModel) { calls += "anr" }
            override fun clearWatchdog() { calls += "clear" }
            override fun stopWatchdog() { calls += "stop" }
        }
        assertEquals(0, InstabugCore.getStartedActivitiesCount())
        // With no started activity, the watchdog is expected to call only clearWatchdog. Once ANR
        // is unavailable, it should call only stopWatchdog. Neither run reports an ANR.
        AnrWatchdog(listener, AnrSnapshot(), AnrListener()).run()
        CrashLocator.getConfigurations().isAnrAvailable = false
        AnrWatchdog(listener, AnrSnapshot(), AnrListener()).run()
        assertEquals(listOf("clear", "stop"), calls)
    }
}
