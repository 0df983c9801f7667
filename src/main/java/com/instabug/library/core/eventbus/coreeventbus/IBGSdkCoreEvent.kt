package com.instabug.library.core.eventbus.coreeventbus

/**
 * Events the SDK core sends to every plugin through Plugin.onCoreEvent.
 */
sealed class IBGSdkCoreEvent {
    /** The network can be used: cached incidents may be uploaded. */
    data object NetworkActivated : IBGSdkCoreEvent()

    /** The features response arrived from the service; plugins read their flags from it. */
    class FeaturesFetched(val response: String) : IBGSdkCoreEvent()

    /** The features response was handled: feature states may have changed. */
    data object Features : IBGSdkCoreEvent()
}
