/*
 * Maps each captured NetworkLog to a URL-only snapshot, hands it to the registered listener, and
 * copies the returned snapshot's URL back into the log. A null result from the listener drops the
 * log. If the listener's snapshot leaves the log without a URL, the log is also dropped and an
 * error is logged.
 */
package com.instabug.apm.networkinterception.sanitization

import com.instabug.apm.logger.internal.InternalLogger
import com.instabug.apm.model.NetworkLog
import com.instabug.apm.networkinterception.map.applySnapshot
import com.instabug.apm.sanitization.Sanitizer
import com.instabug.library.logging.listeners.networklogs.NetworkLogListener
import com.instabug.library.logging.listeners.networklogs.NetworkLogSnapshot
import com.instabug.library.map.Mapper

/**
 * Network log sanitizer injected by trigger users network log listener
 */
class NetworkLogListenerSanitizer(private val networkLogListener: NetworkLogListener, private val mapper: Mapper, private val logger: InternalLogger) : Sanitizer {


    /**
     * The result is the original networkLog instance, mutated in place, not a copy.
     */
    internal fun captureNetworkLog(networkLog: NetworkLog): NetworkLog? = networkLogListener.onNetworkLogCaptured(
        mapper.map(networkLog) as NetworkLogSnapshot
    )?.apply { networkLog.applySnapshot(this) }?.let { networkLog.takeIf { it.getUrl() != null } ?: run {
        logger.e("Removing URL property from the network request is not allowed. Please contact support for more information.")
        null
    }
    }

    /**
     * The cast throws for any item that is not a NetworkLog.
     */
    override fun sanitize(item: Any): Any? {
        return captureNetworkLog(item as NetworkLog)
    }
}
