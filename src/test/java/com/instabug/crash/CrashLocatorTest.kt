/*
 * Checks the crash side of app start. CrashLocator.getModules lists six plugins in a fixed order,
 * and the BG-ANR plugin writes a baseline trace file for the running session. The service's
 * features response is kept in the crash settings, and an activity's start and stop move the
 * started-activities count and the current activity.
 */
package com.instabug.crash

import android.app.Activity
import com.instabug.anr.AnrManager
import com.instabug.bganr.BgAnrPlugin
import com.instabug.commons.diagnostics.DiagnosticsPlugin
import com.instabug.crash.di.CrashLocator
import com.instabug.fatalhangs.FatalHangsDetector
import com.instabug.library.Instabug
import com.instabug.library.core.InstabugCore
import com.instabug.library.network.ServiceStandIn
import com.instabug.terminations.TerminationsPlugin
import java.io.File
import net.selravex.t3.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CrashLocatorTest {
    @Test
    fun appStartLoadsTheSixPluginsAndDrivesTheirHooks() {
        // The expected list fixes both which modules load and the order they are in.
        assertEquals(
            listOf(CrashPlugin::class, AnrManager::class, FatalHangsDetector::class, TerminationsPlugin::class, BgAnrPlugin::class, DiagnosticsPlugin::class),
            CrashLocator.getModules().map { it::class }
        )
        assertTrue(Instabug.isEnabled())
        val app = RuntimeEnvironment.getApplication()
        // onStart: the BG-ANR plugin gives the running session its baseline trace.
        val session = InstabugCore.getRunningSession()!!
        // The trace file sits under the session id's folder in filesDir; the wait allows the write
        // to finish after start.
        waitFor(10000, "baseline trace") { File(app.filesDir, "instabug/crashes/${session.id}/bg_anr/trace-bl.txt").exists() }
        // FeaturesFetched: the crash plugins keep the service's features response.
        waitFor(10000, "features") { CrashLocator.createSettings(app).lastFeaturesResponse == ServiceStandIn.featuresResponse }
        // Activity hooks: started count and current activity.
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        assertEquals(1, InstabugCore.getStartedActivitiesCount())
        assertSame(controller.get(), InstabugCore.getCurrentActivity())
        controller.pause().stop()
        // Stopping the only started activity brings the count back to 0.
        assertEquals(0, InstabugCore.getStartedActivitiesCount())
    }
}
