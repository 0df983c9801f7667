package com.instabug.library

import com.instabug.library.sessioncontroller.ManualSessionController
import java.util.UUID

/**
 * The running session: [startTime] is in epoch milliseconds.
 */
class CoreSession(val id: String, val startTime: Long, val isManual: Boolean)

/**
 * Starts and ends the SDK's sessions; at most one runs at a time.
 */
class SessionLifecycleManager private constructor() {

    @Volatile
    var runningSession: CoreSession? = null
        private set

    @Synchronized
    fun startSession(manual: Boolean) {
        if (runningSession == null) {
            runningSession = CoreSession(UUID.randomUUID().toString(), System.currentTimeMillis(), manual)
        }
    }

    @Synchronized
    fun endSession() {
        runningSession = null
    }

    /**
     * Starts an automatic session unless the app controls sessions manually.
     */
    fun startAutomaticSession() {
        if (!ManualSessionController.isManualSessionControlEnabled()) {
            startSession(false)
        }
    }

    companion object {
        private val instance = SessionLifecycleManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
