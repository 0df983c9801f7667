package com.instabug.library.internal.resolver

import org.json.JSONObject

/**
 * Limits of the SDK's logs in bytes, from the features response.
 */
class LoggingSettings(private val diskLogsSizeLimit: Long, private val inMemoryLogsLimit: Long) {
    fun getDiskLogsSizeLimit(): Long = diskLogsSizeLimit
    fun getInMemoryLogsLimit(): Long = inMemoryLogsLimit
}

class LoggingSettingResolver private constructor() {
    @Volatile
    private var loggingSettings: LoggingSettings? = null

    /** Null until a features response gave both limits; the disk logs use their defaults then. */
    fun getLoggingSettings(): LoggingSettings? = loggingSettings

    /** Reads the "logs" object's disk_size_limit and in_memory_limit. */
    fun handleFeaturesResponse(response: String) {
        loggingSettings = runCatching { JSONObject(response).optJSONObject("logs") }.getOrNull()
            ?.takeIf { it.has("disk_size_limit") && it.has("in_memory_limit") }
            ?.let { LoggingSettings(it.getLong("disk_size_limit"), it.getLong("in_memory_limit")) }
    }

    companion object {
        private val instance = LoggingSettingResolver()

        @JvmStatic
        fun getInstance(): LoggingSettingResolver = instance
    }
}
