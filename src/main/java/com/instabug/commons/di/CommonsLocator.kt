/*
 * Holds one process-wide instance of each shared crash part. Each lazy creates its object on first
 * access under Kotlin's default synchronized lazy, so every later call returns that same object.
 * The repro screenshots directory is the exception: it is looked up in CoreServiceLocator on every
 * read. The app's crash callback is volatile, so a value set on one thread is seen on the others.
 */
package com.instabug.commons.di

import com.instabug.commons.caching.SessionCacheDirectory
import com.instabug.commons.lifecycle.LifecycleObserverRegistry
import com.instabug.commons.session.SessionIncidentCachingHandler
import com.instabug.commons.session.SessionLinker
import com.instabug.commons.snapshot.CaptorsRegistry
import com.instabug.crash.OnCrashSentCallback
import com.instabug.library.SpansCacheDirectory
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import com.instabug.library.visualusersteps.ReproConfigurationsProvider
import java.util.concurrent.Executors

/**
 * One shared instance of each part the crash features have in common.
 */
object CommonsLocator {

    private val sharedCaptorsRegistry by lazy { CaptorsRegistry() }
    private val sharedCrashesCacheDir by lazy { SessionCacheDirectory() }
    private val sharedSessionLinker by lazy { SessionLinker() }

    @JvmStatic
    fun getCaptorsRegistry(): CaptorsRegistry = sharedCaptorsRegistry

    @JvmStatic
    fun getCrashesCacheDir(): SessionCacheDirectory = sharedCrashesCacheDir

    @JvmStatic
    fun getSessionLinker(): SessionLinker = sharedSessionLinker

    /**
     * SessionLinker's default constructor reads this property, so creating the shared linker also
     * creates this handler.
     */
    val sessionIncidentCachingHandler: SessionIncidentCachingHandler by lazy { SessionIncidentCachingHandler() }

    /** The app's callback for sent crashes and ANRs. */
    @Volatile
    var userCrashMetadataCallback: OnCrashSentCallback? = null

    /**
     * The single-thread scheduled executor is created together with the registry and is never
     * replaced.
     */
    val detectorsListenersRegistry by lazy { LifecycleObserverRegistry(Executors.newSingleThreadScheduledExecutor()) }

    val configurationsProvider by lazy { ReproConfigurationsProvider() }

    /**
     * This is a getter, not a lazy, so the value always comes from the core locator's current
     * answer.
     */
    val reproScreenshotsCacheDir: SpansCacheDirectory get() = CoreServiceLocator.getReproScreenshotsCacheDir()
}
