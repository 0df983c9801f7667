/*
 * Decides whether background ANR capture runs by combining a stored availability flag with the
 * SDK, crash and ANR settings.
 */
package com.instabug.bganr

import com.instabug.anr.configuration.AnrConfiguration
import com.instabug.commons.preferences.PreferenceFactory.Companion.fromKeyValue
import com.instabug.crash.configurations.CrashConfigurationProvider
import com.instabug.library.Instabug

internal class BgAnrFeatureProvider(
    private val crashesConfigurationsProvider: CrashConfigurationProvider,
    private val anrConfigurationsProvider: AnrConfiguration
) : BgAnrFeatureFlag {

    private val availabilityPreference = fromKeyValue(bgAnrAvailabilityKeyValue())

    /**
     * Each get and set goes through the preference built from bgAnrAvailabilityKeyValue().
     */
    override var isAvailable: Boolean by availabilityPreference

    /**
     * All four must be true, checked left to right on every read.
     */
    override val isEnabled get() = Instabug.isEnabled() &&
            crashesConfigurationsProvider.isCrashReportingEnabled() &&
            anrConfigurationsProvider.isAnrEnabled() &&
            isAvailable
}
