/*
 * Runs ANR detection around the SDK lifecycle. On resume and on feature updates, a watchdog thread
 * starts only if ANR reporting is enabled, at least one activity has started and no watchdog
 * exists yet; disabling the feature interrupts it. A detected ANR is cached and the uploader is
 * started. Cached ANRs are also uploaded on SDK start and when the network becomes active, with
 * the cache check done on an IO task.
 */
package com.instabug.anr

import android.content.Context
import com.instabug.anr.cache.AnrCache
import com.instabug.anr.configuration.AnrConfiguration
import com.instabug.anr.di.DependencyContainer
import com.instabug.anr.model.AnrModel
import com.instabug.anr.model.AnrSnapshot
import com.instabug.anr.network.AnrUploader
import com.instabug.commons.FeatureDelegate
import com.instabug.crash.utils.MigrationUtils
import com.instabug.library.Instabug
import com.instabug.library.core.InstabugCore
import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import com.instabug.library.util.threading.PoolProvider

internal class AnrManager : FeatureDelegate, AnrEventListener {

    private val sdkConfigurations by lazy { DependencyContainer.getSdkConfigurationsProvider() }
    private val anrConfiguration by lazy { AnrConfiguration() }

    private var watchdog: AnrWatchdog? = null

    override fun clearWatchdog() {
        // drops the reference without interrupting the thread
        watchdog = null
    }

    override fun onSdkStart(context: Context) {
        // Posted to the IO pool so reading the cache count and starting the upload stay off the
        // calling thread.
        PoolProvider.postIOTask(::uploadPendingAnrsIfEnabled)
    }

    override fun onSdkStop(context: Context) {
        sdkConfigurations.onSdkStopped()
    }

    override fun onResume() {
        startWatchdogIfNeeded()
    }

    override fun onCoreEvent(sdkCoreEvent: IBGSdkCoreEvent) {
        when (sdkCoreEvent) {
            IBGSdkCoreEvent.NetworkActivated -> onNetworkActivated()
            is IBGSdkCoreEvent.FeaturesFetched -> cacheFeatures(sdkCoreEvent.response)
            is IBGSdkCoreEvent.Features -> refreshWatchdog()
            else -> Unit
        }
    }

    override fun stopWatchdog() {
        watchdog?.interrupt()
        watchdog = null
    }

    override fun onAnrDetected(anr: AnrModel) {
        // The record is inserted into the cache before the uploader is started.
        anr.setAnrType(1)
        AnrCache.insert(anr)
        AnrUploader.instance().start()
    }

    private fun startWatchdogIfNeeded() {
        if (shouldStart()) {
            startWatchdog()
        }
    }

    /**
     * The null check keeps a second watchdog thread from starting while one is held. With zero
     * started activities, nothing starts until a later resume.
     */
    private fun shouldStart() = watchdog == null && isAnrEnabled() && hasStartedActivities()

    private fun startWatchdog() {
        // If the SDK is disabled, watchdog stays null, so a later resume or feature event can try
        // again.
        if (Instabug.isEnabled()) {
            AnrWatchdog(this, AnrSnapshot(), AnrListener()).also { watchdog = it }.start()
        }
    }

    private fun hasStartedActivities() = InstabugCore.getStartedActivitiesCount() > 0

    private fun isAnrEnabled() = anrConfiguration.isEnabled()

    private fun cacheFeatures(response: String) {
        PoolProvider.postIOTask {
            sdkConfigurations.handleConfiguration(response)
            // Ordered after handleConfiguration so the enabled check runs once the fetched
            // response has been applied.
            refreshWatchdog()
        }
    }

    private fun refreshWatchdog() {
        if (isAnrEnabled()) {
            startWatchdogIfNeeded()
        } else {
            watchdog?.interrupt()
            watchdog = null
        }
    }

    private fun onNetworkActivated() {
        if (anrConfiguration.isEnabled()) {
            PoolProvider.postIOTask(::uploadCachedAnrs)
        }
    }

    private fun uploadPendingAnrsIfEnabled() {
        if (isAnrEnabled() && AnrCache.getAnrsCount() > 0) {
            AnrUploader.instance().start()
        }
    }

    private fun uploadCachedAnrs() {
        // Migration runs before the count check, so the check counts ANRs after migrating.
        MigrationUtils.migrate()

        if (AnrCache.getAnrsCount() > 0) {
            AnrUploader.instance().start()
        }
    }


}
