package com.instabug.terminations.sync

import com.instabug.terminations.di.ServiceLocator
import com.instabug.terminations.model.Termination

internal object TerminationSaveAction : (Termination) -> Unit {
    /**
     * Drops in-memory state and hands the termination to the caching manager
     * when a context is available.
     *
     * @param termination the terminal incident to handle.
     */
    fun clearStateAndPersist(termination: Termination) {
        // State is cleared before saving, so the cached copy never carries it; with no app context
        // nothing is saved.
        termination.clearState()
        val context = ServiceLocator.getAppContext()
        if (context != null) {
            ServiceLocator.getCachingManager().save(context, termination)
        }
    }

    override operator fun invoke(termination: Termination) = clearStateAndPersist(termination)
}
