/*
 * Answers only whether crash reporting is on. CrashConfigurations implements it.
 */
package com.instabug.crash.configurations

interface CrashConfigurationProvider {
    fun isCrashReportingEnabled(): Boolean
}
