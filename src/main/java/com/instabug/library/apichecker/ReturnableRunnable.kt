package com.instabug.library.apichecker

/**
 * A task that hands back a result (see executeForResult).
 */
fun interface ReturnableRunnable {
    fun run(): Any?
}
