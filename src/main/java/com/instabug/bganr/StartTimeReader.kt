/*
 * Stores a pair's second value into a shared LongRef, throwing IllegalArgumentException when it is
 * null; the first value is ignored.
 */
package com.instabug.bganr

import kotlin.jvm.internal.Ref

internal class StartTimeReader(private val startTimeRef: Ref.LongRef) : (Pair<Any?, Long?>) -> Unit {
    override fun invoke(pair: Pair<Any?, Long?>) {
        setStartTime(pair)
    }

    fun setStartTime(pair: Pair<Any?, Long?>) {
        startTimeRef.element = pair.second ?: throw IllegalArgumentException("Required value was null.")
    }

}
