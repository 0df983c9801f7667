package com.instabug.crash

import com.instabug.commons.Plugin
import com.instabug.crash.di.CrashLocator
import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent

/**
 * Crash reporting's plugin: keeps the crash configurations in step with the features response.
 */
internal class CrashPlugin : Plugin {
    override fun onCoreEvent(sdkCoreEvent: IBGSdkCoreEvent) {
        if (sdkCoreEvent is IBGSdkCoreEvent.FeaturesFetched) {
            CrashLocator.createDefaultSettings().handleConfiguration(sdkCoreEvent.response)
        }
    }
}
