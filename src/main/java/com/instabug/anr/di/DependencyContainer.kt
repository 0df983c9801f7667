/*
 * Hands out a new crash configuration handler or ANR configuration on each call; nothing is
 * cached.
 */
package com.instabug.anr.di

import com.instabug.anr.configuration.AnrConfiguration
import com.instabug.crash.configurations.CrashConfigurationsHandler

object DependencyContainer {
    @JvmStatic
    fun getSdkConfigurationsProvider() = CrashConfigurationsHandler()

    @JvmStatic
    fun anrConfigurationProvider() = AnrConfiguration()
}
