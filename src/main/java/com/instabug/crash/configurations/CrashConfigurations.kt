package com.instabug.crash.configurations

import com.instabug.commons.configurations.ConfigurationsHandler
import com.instabug.commons.logging.getOrLogError
import com.instabug.crash.di.CrashLocator
import com.instabug.crash.di.CrashPreferencesProperty
import com.instabug.library.Instabug
import org.json.JSONObject

/**
 * The crash features as the service last sent them (persisted; on until the service says otherwise).
 */
class CrashConfigurations : CrashConfigurationProvider {
    var isCrashReportingAvailable by CrashPreferencesProperty("crash_reporting_available", true)
    var isAnrAvailable by CrashPreferencesProperty("anr_available", true)
    var isFatalHangsAvailable by CrashPreferencesProperty("fatal_hangs_available", true)
    var isMetadataCallbackEnabled by CrashPreferencesProperty("metadata_callback_enabled", true)

    override fun isCrashReportingEnabled() = Instabug.isEnabled() && isCrashReportingAvailable
}

/**
 * Reads the "crashes" object of the features response into CrashConfigurations, and keeps the
 * response so that it can be applied again.
 */
class CrashConfigurationsHandler : ConfigurationsHandler {

    private val settings get() = Instabug.getApplicationContext()?.let(CrashLocator::createSettings)

    override fun handleConfiguration(featureResponseBody: String?) {
        featureResponseBody ?: return
        settings?.lastFeaturesResponse = featureResponseBody
        apply(featureResponseBody)
    }

    override fun migrateCurrentConfiguration() {
        settings?.lastFeaturesResponse?.let(::apply)
    }

    /**
     * The SDK stopped: the stored features are forgotten, so the flags read their defaults until
     * the next features response.
     */
    fun onSdkStopped() {
        settings?.clear()
    }

    private fun apply(response: String) = runCatching {
        val crashes = JSONObject(response).optJSONObject("crashes") ?: return@runCatching
        with(CrashLocator.getConfigurations()) {
            isCrashReportingAvailable = crashes.optBoolean("enabled", true)
            isAnrAvailable = crashes.optBoolean("anr", true)
            isFatalHangsAvailable = crashes.optBoolean("fatal_hangs", true)
            isMetadataCallbackEnabled = crashes.optBoolean("metadata_callback", true)
        }
    }.getOrLogError(Unit, "Couldn't read the crash configurations from the features response")
}
