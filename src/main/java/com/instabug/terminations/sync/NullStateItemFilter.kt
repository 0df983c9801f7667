package com.instabug.terminations.sync

import com.instabug.library.model.State.StateItem

internal object NullStateItemFilter : (StateItem) -> Boolean {

    /**
     * Predicate defining what counts as an incomplete state item.
     *
     * @param stateItem the candidate state item.
     * @return `true` when the item exposes a null key or null value.
     */
    fun isIncompleteItem(stateItem: StateItem): Boolean {
        val key = StateItems.getKey(stateItem)
        val value = StateItems.getValue(stateItem)
        // Only null makes an item incomplete; an empty key or value still counts as complete.
        return key == null || value == null
    }

    override operator fun invoke(stateItem: StateItem): Boolean = isIncompleteItem(stateItem)
}
