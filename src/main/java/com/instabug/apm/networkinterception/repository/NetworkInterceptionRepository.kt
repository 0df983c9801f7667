package com.instabug.apm.networkinterception.repository

import com.instabug.library.logging.listeners.networklogs.NetworkLogListener

/**
 * Holds the network log listener the app registered, if any.
 */
class NetworkInterceptionRepository {
    @Volatile
    private var networkLogListener: NetworkLogListener? = null

    fun getNetworkLogListener(): NetworkLogListener? = networkLogListener

    fun setNetworkLogListener(listener: NetworkLogListener?) {
        networkLogListener = listener
    }
}
