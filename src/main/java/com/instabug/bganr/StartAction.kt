package com.instabug.bganr

/**
 * Forwards a start request to [BgAnrController.stop] + [BgAnrController.start].
 */
internal class StartAction(private val owner: BgAnrController) : () -> Unit {
    /**
     * Stopping first means a start request never leaves an earlier monitor running.
     */
    fun startMonitoring() {
        owner.stop()
        owner.start()
    }

    override fun invoke() = startMonitoring()
}
