package com.instabug.terminations.sync

import com.instabug.library.model.State.StateItem

/**
 * Accessors for the key and value of a [StateItem].
 */
object StateItems {
    /**
     * Returns the key of the given [StateItem].
     */
    fun getKey(item: StateItem): String? = item.key

    /**
     * Returns the value of the given [StateItem].
     */
    fun getValue(item: StateItem): Any? = item.value
}
