package com.instabug.commons.metadata

import com.instabug.commons.di.CommonsLocator
import com.instabug.crash.OnCrashSentCallback
import com.instabug.crash.configurations.CrashConfigurations
import com.instabug.crash.di.CrashLocator
import com.instabug.crash.models.CrashMetadata
import com.instabug.library.util.InstabugSDKLogger
import com.instabug.library.util.threading.PoolProvider

/**
 * Forwards crash-sent notifications to the user's OnCrashSentCallback on an IO thread,
 * as long as the crash configuration allows it.
 */
internal object CrashSentCallbackDispatcher : OnCrashSentCallback {

    private val crashConfiguration: CrashConfigurations
        get() = CrashLocator.getCrashConfigurations()

    /**
     * Provides the latest OnCrashSentCallback object every time it is accessed.
     */
    private val callbackProvider: OnCrashSentCallback?
        get() = CommonsLocator.userCrashMetadataCallback

    override fun onCrashSent(crashMetaData: CrashMetadata) {
        // The user callback never runs on the caller's thread; it is queued as an IO task.
        PoolProvider.postIOTask { notifyUserCallback(crashMetaData) }
    }

    private fun notifyUserCallback(crashMetaData: CrashMetadata) {
        // Any exception from the configuration lookup or the user callback is logged and
        // swallowed, so it never reaches the IO pool.
        runCatching {
            // Configuration and callback are read at call time, so a callback set or disabled
            // after posting still takes effect.
            if (crashConfiguration.isMetadataCallbackEnabled) {
                callbackProvider?.onCrashSent(crashMetaData)
            }
        }.onFailure {
            InstabugSDKLogger.e(
                "IBG-CR",
                "Something went wrong while calling OnCrashSentCallback",
                it
            )
        }
    }
}
