package com.instabug.library.sessioncontroller

import android.content.Context
import com.instabug.library.SessionLifecycleManager
import com.instabug.library.core.InstabugCore
import org.json.JSONObject
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ManualSessionControllerTest {
    private val running get() = InstabugCore.getRunningSession()
    private fun manualControl(on: Boolean?) =
        ManualSessionState.updateFromJson(on?.let { JSONObject().put("control_session_manually", it) })

    @Test
    fun appStartsAndEndsSessionsOnlyUnderManualControl() {
        // Off: the app can neither end nor start a session.
        val automatic = running!!
        ManualSessionController.endManualSession()
        ManualSessionController.startManualSession()
        assertSame(automatic, running)
        // On: the running automatic session ends; the flag is kept.
        manualControl(true)
        assertNull(running)
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("instabug", Context.MODE_PRIVATE)
            .getBoolean("ibg_control_session_manually", false))
        ManualSessionController.startManualSession()
        val manual = running!!
        assertTrue(manual.isManual)
        ManualSessionController.startManualSession()
        assertSame(manual, running)
        ManualSessionController.endManualSession()
        assertNull(running)
        // Off with no session running: an automatic one starts.
        manualControl(false)
        assertFalse(running!!.isManual)
        // Off while a manual session runs: it is kept, and the app can no longer end it.
        manualControl(true)
        ManualSessionController.startManualSession()
        val kept = running!!
        manualControl(null)
        assertFalse(ManualSessionController.isManualSessionControlEnabled())
        ManualSessionController.endManualSession()
        assertSame(kept, running)
        SessionLifecycleManager.getInstance().run { endSession(); startAutomaticSession() }
    }
}
