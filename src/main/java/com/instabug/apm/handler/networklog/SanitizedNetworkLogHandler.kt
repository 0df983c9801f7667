/*
 * Wraps another NetworkLogHandler and forwards every call to it unchanged, except
 * saveSanitizedNetworkLog, which first passes the log through the Sanitizer. A failure inside the
 * sanitizer is logged at debug level through the InternalLogger and does not propagate.
 */
package com.instabug.apm.handler.networklog

import com.instabug.apm.logger.internal.InternalLogger
import com.instabug.apm.model.NetworkLog
import com.instabug.apm.sanitization.Sanitizer

internal class SanitizedNetworkLogHandler(
    private val handler: NetworkLogHandler,
    private val sanitizer: Sanitizer,
    private val logger: InternalLogger,
): NetworkLogHandler {

    /**
     * The pass-through methods return the wrapped handler's results and let its exceptions through
     * unchanged.
     */
    override fun getNetworkLogs(sessionId: String?): List<NetworkLog?>? = handler.getNetworkLogs(sessionId)

    override fun getTraceAttributes(traceId: Long): Map<String?, String?> = handler.getTraceAttributes(traceId)

    override fun clearNetworkLogs() = handler.clearNetworkLogs()

    override fun updateNetworkLog(
        id: Long,
        sessionId: String?,
        networkLogsEnabledForTrace: Boolean,
        caughtGraphQlPayload: String?,
        caughtGraphQlResponse: String?
    )  = handler.updateNetworkLog(id, sessionId, networkLogsEnabledForTrace, caughtGraphQlPayload, caughtGraphQlResponse)

    override fun saveNetworkLog(networkLog: NetworkLog) = handler.saveNetworkLog(networkLog)

    override fun shouldLogNetwork(keyString: String?, cachedTraceName: String?, whiteListedDomains: String?): Boolean = handler.shouldLogNetwork(keyString, cachedTraceName, whiteListedDomains)

    // Returns -1 without saving when sanitization throws.
    override fun saveSanitizedNetworkLog(networkLog: NetworkLog): Long {
        // The as? cast gives null if the sanitizer returns null or a non-NetworkLog value, so that
        // case also returns -1 and the wrapped handler is never called.
        val sanitizedEvent = runCatching { sanitizer.sanitize(networkLog) }
            .onFailure {
                logger.d("NetworkLog Sanitization failed with exception.", it)
            }.getOrNull() as? NetworkLog ?: return -1

        // The wrapped handler receives the sanitizer's output, not the networkLog argument, and
        // its returned id is passed back as is.
        return handler.saveSanitizedNetworkLog(sanitizedEvent)
    }

    override fun onSessionEnd() = handler.onSessionEnd()

    override fun onSessionStart() = handler.onSessionStart()

    override fun flush() = handler.flush()

    override fun clearOldLogs() = handler.clearOldLogs()

}
