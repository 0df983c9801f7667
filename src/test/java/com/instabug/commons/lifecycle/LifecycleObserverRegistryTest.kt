/*
 * Checks that the registry from CrashLocator.getDetectorsRegistry holds each observer once,
 * however often it is added, and drops it on removeObserver.
 */
package com.instabug.commons.lifecycle

import com.instabug.crash.di.CrashLocator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LifecycleObserverRegistryTest {
    @Test
    fun observersAreAddedOnceAndRemoved() {
        val registry = CrashLocator.getDetectorsRegistry()
        // The registry has no reader yet: its set is looked at directly.
        @Suppress("UNCHECKED_CAST")
        val observers = LifecycleObserverRegistry::class.java.getDeclaredField("observers")
            .apply { isAccessible = true }.get(registry) as Set<LifecycleObserver>
        val a = object : LifecycleObserver {}
        val b = object : LifecycleObserver {}
        registry.addObserver(a)
        registry.addObserver(a)
        registry.addObserver(b)
        assertEquals(setOf(a, b), observers)
        registry.removeObserver(a)
        assertEquals(setOf(b), observers)
        // b is removed too, so the shared registry keeps none of this test's observers for later
        // tests.
        registry.removeObserver(b)
    }
}
