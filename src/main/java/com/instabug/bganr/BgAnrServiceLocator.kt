/*
 * Wires the background ANR components to their shared SDK dependencies. Properties built with lazy
 * are created once on first use and then shared. The functions look up or construct their
 * dependency on every call. featureProvider is the single flag instance that commonsConfigurations
 * writes and every reader of featureProvider sees.
 */
package com.instabug.bganr

import android.content.Context
import com.instabug.anr.configuration.AnrConfiguration
import com.instabug.anr.di.DependencyContainer
import com.instabug.anr.network.AnrUploader
import com.instabug.commons.DefaultDeviceInfoProvider
import com.instabug.commons.DeviceInfoProvider
import com.instabug.commons.caching.FileCacheDirectory
import com.instabug.commons.caching.SessionCacheDirectory
import com.instabug.commons.configurations.ConfigurationsHandler
import com.instabug.commons.di.CommonsLocator
import com.instabug.commons.session.SessionLinker
import com.instabug.commons.snapshot.CaptorsRegistry
import com.instabug.crash.configurations.CrashConfigurationProvider
import com.instabug.crash.di.CrashesDependencyContainer
import com.instabug.library.Instabug
import com.instabug.library.InstabugNetworkJob
import com.instabug.library.WatchableSpansCacheDirectory
import com.instabug.library.internal.servicelocator.CoreServiceLocator

internal object BgAnrServiceLocator {

    fun anrConfigurations(): AnrConfiguration = DependencyContainer.anrConfigurationProvider()

    fun applicationContext(): Context? = Instabug.getApplicationContext()

    /**
     * Wraps the crashes session cache directory, so the bg_anr folder sits inside the current
     * session's directory.
     */
    val cacheDirectory: FileCacheDirectory by lazy {
        BgAnrCacheDirectory(crashesCacheDirectory())
    }

    fun captorsRegistry(): CaptorsRegistry = CommonsLocator.getCaptorsRegistry()

    /**
     * Must share featureProvider so that configuration updates reach the same flag that isEnabled
     * reads.
     */
    val commonsConfigurations: ConfigurationsHandler by lazy {
        BgAnrConfigurationsListener(featureProvider)
    }

    val featureProvider: BgAnrFeatureFlag by lazy {
        BgAnrFeatureProvider(crashesConfigurations(), anrConfigurations())
    }

    fun crashesConfigurations(): CrashConfigurationProvider = CrashesDependencyContainer.crashConfigurationProvider()

    fun crashesCacheDirectory(): SessionCacheDirectory = CommonsLocator.getCrashesCacheDir()

    /**
     * Creates a fresh DefaultDeviceInfoProvider on each call, so callers do not share one
     * instance.
     */
    fun deviceInfoProvider(): DeviceInfoProvider = DefaultDeviceInfoProvider()

    fun createMigrator(): TraceMigration = BgAnrMigrator(
        crashesCacheDirectory(),
        deviceInfoProvider(),
        reproScreenshotsCacheDir()
    )

    fun reproScreenshotsCacheDir(): WatchableSpansCacheDirectory = CoreServiceLocator.getReproScreenshotsCacheDir()

    /**
     * homeWatchers and reproScreenshotsWatchers simply alias the crashes and repro screenshots
     * cache directories.
     */
    fun homeWatchers(): SessionCacheDirectory = crashesCacheDirectory()

    fun reproScreenshotsWatchers(): WatchableSpansCacheDirectory = reproScreenshotsCacheDir()

    fun sessionLinker(): SessionLinker = CommonsLocator.getSessionLinker()

    fun networkJob(): InstabugNetworkJob = AnrUploader.getInstance()
}
