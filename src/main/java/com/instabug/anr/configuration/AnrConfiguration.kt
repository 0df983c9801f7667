package com.instabug.anr.configuration

import com.instabug.crash.di.CrashLocator

/**
 * ANR reporting: on when the service keeps ANRs on, and enabled when crash reporting is too.
 */
class AnrConfiguration {
    fun isAnrEnabled() = CrashLocator.getConfigurations().isAnrAvailable

    fun isEnabled() = CrashLocator.getConfigurations().isCrashReportingEnabled() && isAnrEnabled()
}
