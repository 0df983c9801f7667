package com.instabug.library.networkv2.limitation

import com.instabug.library.Instabug
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import com.instabug.library.util.TimeUtils

/**
 * Lets at most [limit] requests of one feature ([key]) go out per [periodMillis]; the count is kept
 * in preferences, so it holds across syncs and restarts. An item over the limit goes to
 * [onLimited] instead.
 */
class RateLimiter(
    private val key: String,
    private val limit: Int,
    private val periodMillis: Long,
    private val onLimited: (Any) -> Unit
) {
    /**
     * True when [item] was over the limit and handed to onLimited; false when it may be sent (it is
     * counted then).
     */
    @Synchronized
    fun applyIfPossible(item: Any): Boolean {
        val preferences = Instabug.getApplicationContext()
            ?.let { CoreServiceLocator.getInstabugSharedPreferences(it, "instabug_rate_limits") } ?: return false
        val now = TimeUtils.currentTimeMillis()
        var periodStart = preferences.getLong("$key.start", 0)
        var count = preferences.getInt("$key.count", 0)
        if (now < periodStart || now - periodStart >= periodMillis) {
            periodStart = now
            count = 0
        }
        if (count >= limit) {
            onLimited(item)
            return true
        }
        preferences.edit().putLong("$key.start", periodStart).putInt("$key.count", count + 1).apply()
        return false
    }
}
