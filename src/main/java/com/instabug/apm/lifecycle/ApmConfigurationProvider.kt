/*
 * A file-private object whose invoke() operator returns the current ApmConfig from
 * ApmServiceProvider.
 */
package com.instabug.apm.lifecycle

import com.instabug.apm.configuration.ApmConfig
import com.instabug.apm.di.ApmServiceProvider

private object ApmConfigurationProvider {
    operator fun invoke(): ApmConfig = ApmServiceProvider.getApmConfig()
}
