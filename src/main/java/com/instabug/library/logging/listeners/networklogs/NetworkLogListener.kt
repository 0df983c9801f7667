package com.instabug.library.logging.listeners.networklogs

/**
 * Set by the app to see, change or drop (by returning null) each captured network log.
 */
fun interface NetworkLogListener {
    fun onNetworkLogCaptured(networkLog: NetworkLogSnapshot): NetworkLogSnapshot?
}
