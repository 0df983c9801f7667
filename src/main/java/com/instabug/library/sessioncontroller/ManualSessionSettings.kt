package com.instabug.library.sessioncontroller

import org.json.JSONObject

/**
 * Whether the app starts and ends sessions itself.
 */
interface ManualSessionSettings {
    var controlSessionManuallyEnabled: Boolean

    fun updateFromJson(json: JSONObject?)
}

object SessionSettingsProvider {
    @JvmStatic
    fun get(): ManualSessionSettings = ManualSessionState
}
