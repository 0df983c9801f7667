/*
 * Stores the manual-session flag in a persisted property. When updateFromJson changes the flag, it
 * reconciles the running session: turning the flag on ends any current session, and turning it off
 * starts an automatic session if none is running.
 */
package com.instabug.library.sessioncontroller

import com.instabug.library.SessionLifecycleManager
import com.instabug.library.core.InstabugCore
import com.instabug.library.model.v3Session.SessionStartEvent
import com.instabug.library.sessionV3.di.SessionV3ServiceLocator
import com.instabug.library.sessionV3.manager.SessionV3Manager
import org.json.JSONObject

/**
 * [ManualSessionSettings] implementation.
 */
internal object ManualSessionState : ManualSessionSettings {
    override var controlSessionManuallyEnabled: Boolean by SessionV3ServiceLocator.persistedProperty(
        "ibg_control_session_manually",
        false
    )

    override fun updateFromJson(json: JSONObject?) {
        val wasControllingManually = controlSessionManuallyEnabled
        // A null json and a missing key both read as false, so a config without the key turns
        // manual control off.
        controlSessionManuallyEnabled = json?.optBoolean("control_session_manually", false) ?: false

        // Only a real change acts. The new value is stored first because endManualSession ignores
        // the call unless the flag is already on.
        if (!wasControllingManually && controlSessionManuallyEnabled) {
            if (InstabugCore.getRunningSession() != null) {
                ManualSessionController.endManualSession()
            }
        } else if (wasControllingManually && !controlSessionManuallyEnabled) {
            if (InstabugCore.getRunningSession() == null) {
                SessionLifecycleManager.getInstance().startAutomaticSession()
                SessionV3Manager.handleEvent(SessionStartEvent())
            }
        }
    }
}
