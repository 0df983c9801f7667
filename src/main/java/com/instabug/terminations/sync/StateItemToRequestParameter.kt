package com.instabug.terminations.sync

import com.instabug.library.model.State.StateItem
import com.instabug.library.networkv2.request.RequestParameter

/**
 * Null keys and values are passed through as they are; NullStateItemFilter flags such items.
 */
internal object StateItemToRequestParameter : (StateItem) -> RequestParameter<*> {

    /**
     * Maps a state item to its wire-format parameter.
     *
     * @param stateItem the persisted state item.
     * @return `RequestParameter` carrying the item's key and value.
     */
    fun toRequestParameter(stateItem: StateItem): RequestParameter<*> =
        RequestParameter(StateItems.getKey(stateItem), StateItems.getValue(stateItem))

    override operator fun invoke(stateItem: StateItem): RequestParameter<*> = toRequestParameter(stateItem)
}
