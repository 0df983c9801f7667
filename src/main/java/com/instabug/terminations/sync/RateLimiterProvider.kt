/*
 * Asks ServiceLocator for a rate limiter on each call, handing it TerminationSaveAction as its
 * action.
 */
package com.instabug.terminations.sync

import com.instabug.library.networkv2.limitation.RateLimiter
import com.instabug.terminations.di.ServiceLocator

internal object RateLimiterProvider : () -> RateLimiter {
    override fun invoke(): RateLimiter = ServiceLocator.createRateLimiter(TerminationSaveAction)
}
