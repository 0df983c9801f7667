package com.instabug.apm.configuration

import org.json.JSONObject

/**
 * APM flags set by the features response ("apm" object); both are on until the server turns them
 * off, and they are kept across restarts.
 */
class ApmConfig(preferencePropertyFactory: PreferencePropertyFactory) {
    private var networkSanitizationEnabled by preferencePropertyFactory.create("network_sanitization_enabled", true)
    private var networkLogListenerEnabled by preferencePropertyFactory.create("network_log_listener_enabled", true)

    fun isNetworkSanitizationEnabled(): Boolean = networkSanitizationEnabled

    fun isNetworkLogListenerEnabled(): Boolean = networkLogListenerEnabled

    fun handleFeaturesResponse(response: String) {
        val apm = runCatching { JSONObject(response).optJSONObject("apm") }.getOrNull()
        networkSanitizationEnabled = apm?.optBoolean("network_sanitization", true) ?: true
        networkLogListenerEnabled = apm?.optBoolean("network_log_listener", true) ?: true
    }
}
