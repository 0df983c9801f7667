/*
 * Holds one APM config and one internal logger for the process, made on first use of the object,
 * and returns the same instances on every call.
 */
package com.instabug.apm.di

import com.instabug.apm.configuration.ApmConfig
import com.instabug.apm.configuration.PreferencePropertyFactory
import com.instabug.apm.logger.internal.InternalLogger

object ApmServiceProvider {
    private val apmConfig = ApmConfig(PreferencePropertyFactory())
    private val internalLogger = InternalLogger()

    @JvmStatic
    fun getApmConfig(): ApmConfig = apmConfig

    @JvmStatic
    fun getInternalLogger(): InternalLogger = internalLogger
}
