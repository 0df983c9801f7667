package com.instabug.bganr

import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent

/**
 * Applies the fetched features response to the configurations and notifies the controller
 * of the feature state change.
 */
internal class FeaturesFetchedAction(
    private val event: IBGSdkCoreEvent,
    private val owner: BgAnrController
) : () -> Unit {
    /**
     * The cast assumes this action is only built for FeaturesFetched events and throws otherwise.
     */
    fun applyFeaturesFetched() {
        (this.event as IBGSdkCoreEvent.FeaturesFetched).response.let { featuresResponse ->
            ServiceLocator
                .commonsConfigurations()
                .handleFeaturesFetched(featuresResponse)
        }

        // Runs after the configurations are updated, so the controller sees the new feature state.
        owner.onFeatureStateChange()
    }

    override fun invoke() = applyFeaturesFetched()
}
