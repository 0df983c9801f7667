/*
 * Holds the lifecycle observers that callers register and unregister; this class never calls them
 * itself.
 */
package com.instabug.commons.lifecycle

import java.util.concurrent.ScheduledExecutorService

// The notification executor is accepted but not used yet.
class LifecycleObserverRegistry(notificationExecutor: ScheduledExecutorService) {

    /**
     * Because this is a set, re-adding an equal observer keeps one entry.
     */
    private val observers: MutableSet<LifecycleObserver> = mutableSetOf()

    fun addObserver(observer: LifecycleObserver) {
        observers.add(observer)
    }

    fun removeObserver(observer: LifecycleObserver) {
        observers.remove(observer)
    }

    companion object
}
