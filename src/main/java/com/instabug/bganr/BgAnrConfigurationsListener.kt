/*
 * Applies the bg_anr flag from a features response to a BgAnrFeatureFlag, and leaves the flag
 * untouched when the response does not carry it.
 */
package com.instabug.bganr

import com.instabug.commons.configurations.ConfigurationsHandler
import com.instabug.library.core.InstabugCore
import com.instabug.library.util.InstabugSDKLogger
import org.json.JSONObject

/**
 * Listens to features configurations, and updates the
 * [bg_anr feature availability][BgAnrFeatureFlag.isAvailable] according to it.
 */
class BgAnrConfigurationsListener(
    private val provider: BgAnrFeatureFlag
) : ConfigurationsHandler {
    override fun migrateCurrentConfiguration() {
        // No-op
    }

    override fun handleConfiguration(featureResponseBody: String?) {
        // Any parsing failure, including malformed JSON, is reported and logged but not rethrown,
        // so a bad response cannot break configuration handling.
        try {
            // A null body, a missing crashes object or a missing bg_anr key all leave isAvailable
            // as it was. optBoolean turns a value that is not boolean-like into false.
            featureResponseBody?.also { responseBody ->
                JSONObject(responseBody)
                    .optJSONObject("crashes")
                    ?.takeIf { it.has("bg_anr") }
                    ?.also { bgAnrFeature ->
                        provider.isAvailable = bgAnrFeature.optBoolean("bg_anr")
                    }
            }
        } catch (e: Throwable) {
            InstabugCore.reportError(
                e, "Something went wrong while parsing BG ANRs configurations from features response" +
                        (e.message ?: "")
            )
            InstabugSDKLogger.e(
                "IBG-CR",
                "Something went wrong while parsing BG ANRs configurations from features response" +
                        (e.message ?: ""),
                e
            )
        }
    }
}
