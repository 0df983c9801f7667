package com.instabug.bganr

/**
 * Forwards a reinitialization request to [BgAnrController.reinitialize].
 */
internal class ReinitAction(private val owner: BgAnrController) : () -> Unit {
    /**
     * Lets the controller's reinitialize be passed as a plain callback.
     */
    fun reinitialize() = owner.reinitialize()
    override fun invoke() = reinitialize()
}
