/*
 * Watches for fatal hangs with a background thread that runs only while the feature is enabled and
 * at least one activity has started. Lifecycle callbacks start and stop that thread. A fetched
 * features response is synced into the configurations handler, and then the watcher is
 * re-evaluated. Network activation queues a sync on the locator's executor, and that sync runs
 * under a lock.
 */
package com.instabug.fatalhangs

import android.content.Context
import com.instabug.commons.Plugin
import com.instabug.fatalhangs.di.FatalHangsLocator
import com.instabug.library.core.InstabugCore
import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent

class FatalHangsDetector : Plugin {

    private val hangWatcherTask = HangWatcherTask(this)

    /**
     * Non-null while a started watcher has not been stopped; startWatcher checks it so a second
     * thread is never launched.
     */
    private var hangWatcherThread: Thread? = null
    private val configurationsLazy = lazy(FatalHangsConfigurationsProvider.instance)
    private val featureConfigurationLazy = lazy(FeatureConfigurationProvider.instance)

    private fun scheduleUpdate() {
        FatalHangsLocator.getExecutor()?.execute(Companion::applyConfiguration)
    }

    private fun getConfigurations() = configurationsLazy.value
    private fun getFeatureConfiguration() = featureConfigurationLazy.value

    private fun hasStartedActivities(): Boolean {
        return InstabugCore.getStartedActivitiesCount() > 0
    }

    private fun updateWatcher() {
        // When the feature is disabled, the thread is stopped and the configuration update is
        // posted to the executor rather than run on the caller's thread.
        if (getFeatureConfiguration().isEnabled) {
            startWatcher()
        } else {
            stopWatcher()
            scheduleUpdate()
        }
    }

    private fun scheduleSyncOnNetwork() {
        // if disabled skip sync
        if (!getFeatureConfiguration().isEnabled) return
        // If the locator returns no executor, the sync is silently skipped.
        FatalHangsLocator.getExecutor()?.execute {
            syncInExecutor(this@FatalHangsDetector)
        }
    }

    private fun startWatcher() {
        // Returns early when the feature is disabled, a thread is already running, or no activity
        // is started, so repeated onResume calls are harmless.
        if (!getFeatureConfiguration().isEnabled || hangWatcherThread != null || !hasStartedActivities()) return

        val thread = FatalHangsLocator.createHangWatcherThread(hangWatcherTask)

        thread.start()
        hangWatcherThread = thread
    }

    private fun stopWatcher() {
        hangWatcherThread?.interrupt()
        hangWatcherThread = null
    }

    /**
     * Runs the synchronizer under a lock keyed on the class name string, shared by the
     * network-triggered path and triggerSync.
     */
    private fun performSync() = synchronized(this::class.java.name){
        FatalHangsLocator.getSynchronizer().sync()
    }

    override fun onSdkStart(context: Context) {
        // No Op.
    }

    override fun onSdkStop(context: Context) {
        getConfigurations().sync()
    }

    override fun onResume() {
        startWatcher()
    }

    override fun onSleep() {
        stopWatcher()
    }

    override fun onStop() {
        stopWatcher()
    }

    override fun onCoreEvent(sdkCoreEvent: IBGSdkCoreEvent) {
        when (sdkCoreEvent) {
            IBGSdkCoreEvent.NetworkActivated -> {
                scheduleSyncOnNetwork()
            }
            is IBGSdkCoreEvent.FeaturesFetched -> {
                applyFeaturesResponse(sdkCoreEvent.response)
            }
            is IBGSdkCoreEvent.Features -> {
                updateWatcher()
            }
        }
    }

    private fun applyFeaturesResponse(response: String) {
        // The response is synced first, and then updateWatcher decides whether to start or stop
        // the thread.
        getConfigurations().sync(response)
        updateWatcher()
    }

    internal companion object {
        @JvmStatic
        private fun applyConfiguration() {
            FatalHangsLocator.getConfigurationsUpdater().update(FatalHangsLocator.getFeatureConfigurations())
        }

        @JvmStatic
        private fun syncInExecutor(detector: FatalHangsDetector) {
            detector.performSync()
        }

        @JvmStatic
        internal fun triggerSync(detector: FatalHangsDetector) {
            detector.performSync()
        }
    }
}
