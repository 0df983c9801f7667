/*
 * Wall-clock milliseconds; RateLimiter reads its clock through here.
 */
package com.instabug.library.util

object TimeUtils {
    @JvmStatic
    fun currentTimeMillis(): Long = System.currentTimeMillis()
}
