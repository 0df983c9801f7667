package com.instabug.library.logging.listeners.networklogs

/**
 * What a [NetworkLogListener] sees of a network log; a listener returns a changed copy.
 */
data class NetworkLogSnapshot(
    val url: String?,
    val requestHeaders: Map<String, String>?,
    val requestBody: String?,
    val responseHeaders: Map<String, String>?,
    val responseBody: String?
)
