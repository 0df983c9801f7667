package com.instabug.bganr

/**
 * Forwards a feature-state callback to [BgAnrController.onFeatureStateChange].
 */
internal class FeatureStateChangeRef(private val receiver: BgAnrController) : () -> Unit {
    /**
     * Lets the controller's state-change handler be passed as a plain callback.
     */
    fun invokeFeatureStateChange() = receiver.onFeatureStateChange()
    override fun invoke() = invokeFeatureStateChange()
}
