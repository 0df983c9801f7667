package com.instabug.bganr

/**
 * Forwards an enable-check to the receiver: if enabled, prepares and refreshes the controller
 * and starts it with the application context when one is available.
 */
internal class EnableCheckAction(private val owner: BgAnrController) : () -> Unit {
    /**
     * Does nothing while disabled; starting needs an application context, so with none it only
     * prepares and refreshes.
     */
    fun startIfEnabled() {
        if (owner.isEnabled()) {
            owner.prepare()
            owner.refresh()
            ServiceLocator.applicationContext()?.let(owner::startWith)
        }
    }

    override fun invoke() = startIfEnabled()
}
