package com.instabug.fatalhangs

import com.instabug.crash.di.CrashLocator
import com.instabug.fatalhangs.di.FatalHangsLocator

/**
 * Fatal hangs are enabled while crash reporting is and the service keeps them on.
 */
internal object FatalHangsFeatureConfigurations {
    val isEnabled: Boolean
        get() = CrashLocator.getConfigurations().let { it.isCrashReportingEnabled() && it.isFatalHangsAvailable }
}

/**
 * Looks up the feature configurations on every invoke; wrap it in lazy.
 */
internal class FeatureConfigurationProvider private constructor() : () -> FatalHangsFeatureConfigurations {

    override fun invoke() = FatalHangsLocator.getFeatureConfigurations()

    companion object {
        val instance = FeatureConfigurationProvider()
    }
}
