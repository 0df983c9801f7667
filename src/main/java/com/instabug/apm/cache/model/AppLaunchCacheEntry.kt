package com.instabug.apm.cache.model

/**
 * One app launch as it is cached: start in wall-clock microseconds, duration in microseconds.
 */
class AppLaunchCacheEntry {
    var screenName: String? = null
    var type: String? = null
    var startTime: Long = 0
    var duration: Long = 0
    var attributes: Map<String, String>? = null
}
