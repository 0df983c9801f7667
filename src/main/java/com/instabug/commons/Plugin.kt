package com.instabug.commons

import android.content.Context
import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent

/**
 * A feature module that the SDK core loads and drives through these hooks. Each hook does nothing
 * unless the feature overrides it.
 */
interface Plugin {
    /** The application was handed to the SDK. */
    fun onAttach(context: Context) = Unit

    /** The SDK was built. */
    fun onStart() = Unit

    /** The app went to the background (no started activity left). */
    fun onSleep() = Unit

    /** The app came back to the foreground. */
    fun onWake() = Unit

    /** The feature is stopped. */
    fun onStop() = Unit

    /** An activity was resumed. */
    fun onResume() = Unit

    /** The user's data was cleared. */
    fun onDataCleared(context: Context) = Unit

    fun onSdkStart(context: Context) = Unit

    fun onSdkStop(context: Context) = Unit

    fun onCoreEvent(sdkCoreEvent: IBGSdkCoreEvent) = Unit
}

/**
 * A plugin that delegates a feature's work to its own components.
 */
interface FeatureDelegate : Plugin
