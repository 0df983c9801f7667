package com.instabug.terminations.sync

import com.instabug.library.model.State.StateItem

/**
 * The key must match exactly, case included; an item with a null key never matches.
 */
internal object CurrentActivityFilter : (StateItem) -> Boolean {

    /**
     * Predicate that matches the current activity entry.
     *
     * @param stateItem the candidate entry from the persisted state.
     * @return `true` when the entry's key is the current activity marker.
     */
    fun isCurrentActivity(stateItem: StateItem): Boolean =
        StateItems.getKey(stateItem) == "current_activity"

    override operator fun invoke(stateItem: StateItem): Boolean = isCurrentActivity(stateItem)
}
