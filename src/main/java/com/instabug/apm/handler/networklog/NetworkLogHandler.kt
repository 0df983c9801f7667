/*
 * Declares what a store of APM network logs provides. This covers saving plain or sanitized logs,
 * updating a stored log by id, reading logs by session and attributes by trace, deciding whether a
 * request is logged, and session, flush and clearing hooks.
 */
package com.instabug.apm.handler.networklog

import com.instabug.apm.model.NetworkLog

/**
 * Stores the captured network logs of APM sessions and traces.
 */
interface NetworkLogHandler {
    fun getNetworkLogs(sessionId: String?): List<NetworkLog?>?
    fun getTraceAttributes(traceId: Long): Map<String?, String?>
    fun clearNetworkLogs()
    fun updateNetworkLog(
        id: Long,
        sessionId: String?,
        networkLogsEnabledForTrace: Boolean,
        caughtGraphQlPayload: String?,
        caughtGraphQlResponse: String?
    )
    fun saveNetworkLog(networkLog: NetworkLog)
    fun shouldLogNetwork(keyString: String?, cachedTraceName: String?, whiteListedDomains: String?): Boolean
    fun saveSanitizedNetworkLog(networkLog: NetworkLog): Long
    fun onSessionEnd()
    fun onSessionStart()
    fun flush()
    fun clearOldLogs()
}
