/*
 * Hands out CrashLocator's configurations, typed only as the narrower provider interface.
 */
package com.instabug.crash.di

import com.instabug.crash.configurations.CrashConfigurationProvider

object CrashesDependencyContainer {
    fun crashConfigurationProvider(): CrashConfigurationProvider = CrashLocator.getConfigurations()
}
