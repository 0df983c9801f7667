package com.instabug.bganr

/**
 * Forwards to [BgAnrServiceLocator] for the [BgAnrController] actions.
 */
internal object ServiceLocator {
    fun featureProvider(): BgAnrFeatureFlag = BgAnrServiceLocator.featureProvider
    fun applicationContext() = BgAnrServiceLocator.applicationContext()
    fun commonsConfigurations() = BgAnrServiceLocator.commonsConfigurations
}
