package com.instabug.library.sessioncontroller

import com.instabug.library.SessionLifecycleManager
import com.instabug.library.core.InstabugCore
import com.instabug.library.model.v3Session.SessionEndEvent
import com.instabug.library.model.v3Session.SessionStartEvent
import com.instabug.library.sessionV3.manager.SessionV3Manager
import com.instabug.library.util.InstabugSDKLogger

object ManualSessionController {
    /**
     * Read through the getter on every access, so a settings change takes effect without
     * restarting this object.
     */
    private val settings: ManualSessionSettings
        get() = SessionSettingsProvider.get()

    private val core: SessionLifecycleManager
        get() = SessionLifecycleManager.getInstance()

    private val sessionManager: SessionV3Manager
        get() = SessionV3Manager

    /**
     * Returns true if manual session control is enabled.
     */
    @JvmStatic
    fun isManualSessionControlEnabled(): Boolean = settings.controlSessionManuallyEnabled

    /**
     * Starts a new session.
     * This is only allowed when manual session control is enabled and no session is running.
     */
    @JvmStatic
    internal fun startManualSession() {
        if (!isManualSessionControlEnabled()) {
            logError("Manual session control feature is disabled, start a new session call is ignored!")
            return
        }

        // Only one session may run at a time; starting while one is active is refused rather than
        // replacing it.
        if (InstabugCore.getRunningSession() != null) {
            logError("Current session must end before starting a new one, start a new session call is ignored!")
            return
        }

        // The lifecycle manager starts the session before the v3 manager sees the start event,
        // keeping both in the same order as the end path.
        core.startSession(true)
        sessionManager.handleEvent(SessionStartEvent(true))
    }

    /**
     * Ends the current session without creating a new one.
     * This is only allowed when manual session control is enabled.
     */
    @JvmStatic
    internal fun endManualSession() {
        // Ending is refused in automatic mode so automatic sessions are never cut off through this
        // call.
        if (!isManualSessionControlEnabled()) {
            logError("Manual session control feature is disabled, end a session call is ignored!")
            return
        }

        if (InstabugCore.getRunningSession() == null) {
            logError("There is no running session to end, end a session call is ignored!")
            return
        }

        // Ends the session without starting another; under manual control nothing restarts it
        // until startManualSession is called.
        core.endSession()
        sessionManager.handleEvent(SessionEndEvent())
    }

    private fun logError(message: String) = InstabugSDKLogger.e("IBG-Core", message)
}
