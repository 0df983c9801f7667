package com.instabug.commons.lifecycle

/**
 * Marks an object that LifecycleObserverRegistry keeps.
 */
interface LifecycleObserver
