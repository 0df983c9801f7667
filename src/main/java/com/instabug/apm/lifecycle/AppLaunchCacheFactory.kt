package com.instabug.apm.lifecycle

import com.instabug.apm.cache.model.AppLaunchCacheEntry

/**
 * Builds the cache entry of one app launch from the stages recorded in the repository.
 */
interface AppLaunchCacheFactory {
    fun createLaunchCache(
        screenName: String,
        type: String,
        appLaunchDataRepository: AppLaunchDataRepository
    ): AppLaunchCacheEntry?
}
