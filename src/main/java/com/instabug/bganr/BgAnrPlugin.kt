/*
 * Runs background ANR reporting as a plugin. Lifecycle callbacks and core events post their work
 * as tasks under the single key "bg-anr-op", where the enablement checks, snapshot capture,
 * migration and session linking happen. The `enabled` flag tracks the feature provider, and
 * onEnabledChanged acts only when the two differ. Starting, or becoming enabled, does several
 * things: it marks the running session as pending, starts state snapshots, migrates stored ANRs
 * into session incidents, announces session data readiness and starts the network job. Disabling
 * undoes most of that, and each callback except onSleep first bails out on unsupported OS
 * versions.
 */
package com.instabug.bganr

import android.content.Context
import com.instabug.commons.Plugin
import com.instabug.commons.logging.logVerbose
import com.instabug.commons.logging.logWarning
import com.instabug.commons.models.Incident
import com.instabug.commons.snapshot.StateSnapshotCaptor
import com.instabug.commons.utils.VersionUtils
import com.instabug.library.core.InstabugCore
import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import com.instabug.library.sessionV3.sync.allFilter
import com.instabug.library.sessionV3.sync.noneFilter
import com.instabug.library.util.threading.PoolProvider

internal class BgAnrPlugin : Plugin {

    /**
     * Starts as true, so onWake and onDataCleared tasks posted before onStart's task reads the
     * provider behave as enabled.
     */
    private var enabled = true
    override fun onSleep() {
    }

    override fun onAttach(context: Context) {
        if (!VersionUtils.isSupported()) {
            logWarning(
                "Instabug Background ANR is disabled because It's supported starting from Android 11."
            )
            return
        }
        // Watchers are added here whatever the feature flag says; only a switch to disabled in
        // onEnabledChanged removes them.
        addWatchers()
    }

    override fun onStart() {
        if (!VersionUtils.isSupported()) return
        postTask {
            enabled = BgAnrServiceLocator.featureProvider.isEnabled
            if (!enabled) return@postTask
            // The running session is marked with a pending incident before migration links earlier
            // sessions' ANRs.
            reportRunningSessionAnr()
            startStateSnapshot()
            BgAnrServiceLocator.applicationContext()?.let { context ->
                migrate(context)
            }
        }
    }

    override fun onDataCleared(context: Context) {
        if (!VersionUtils.isSupported()) return
        postTask {
            if (enabled) consentOnCleansing()
        }
    }

    private fun startStateSnapshot() {
        BgAnrServiceLocator.captorsRegistry()
            .start(3, StateSnapshotCaptor.Factory())
    }

    private fun reportSessionAnr() {
        // Unlike reportRunningSessionAnr, this reports an incident with a null id rather than a
        // pending one for the running session.
        InstabugCore.getRunningSession()?.let { session ->
            BgAnrServiceLocator.sessionLinker().reportIncident(
                sessionId = session.id,
                incidentId = null,
                type = Incident.Type.BG_ANR
            )
        }
    }

    private fun stopDetector() {
        BgAnrServiceLocator.captorsRegistry().stop(3, StateSnapshotCaptor.ID)
    }

    private fun startMonitor() {

        // Both migrate and the NetworkActivated event reach here, so this guard keeps the network
        // job from starting while disabled.
        if (!enabled) return

        BgAnrServiceLocator.networkJob().start()
    }

    override fun onWake() {

        if (!VersionUtils.isSupported()) return

        logVerbose("BG ANRs-> Plugin is waking..")

        postTask {
            if (enabled) startStateSnapshot()
        }
    }

    private fun postTask(function: () -> Unit) {
        PoolProvider.postOrderedIOTask("bg-anr-op", function)
    }

    private fun onEnabledChanged() {
        // Example: the provider says true and `enabled` is already true, so repeated feature
        // events cause no second migration or watcher registration.
        if (BgAnrServiceLocator.featureProvider.isEnabled == enabled) return

        if (BgAnrServiceLocator.featureProvider.isEnabled) {
            enabled = true
            logVerbose("BG ANRs-> enabled")
            reportRunningSessionAnr()
            startStateSnapshot()
            BgAnrServiceLocator.applicationContext()?.let { context ->
                migrate(context)
            }
            addWatchers()
        } else {
            enabled = false
            logVerbose("BG ANRs-> disabled")
            reportSessionAnr()
            stopDetector()
            BgAnrServiceLocator.cacheDirectory.deleteFileDir()
            removeWatchers()
            // A false isAvailable explains the disabled state as an account-level setting, so the
            // warning appears only then.
            if (!BgAnrServiceLocator.featureProvider.isAvailable) {
                logWarning(
                    "Background ANR wasn't enabled as the feature seems to be disabled for your Instabug company account. Please contact support for more information."
                )
            }
        }
    }

    private fun addWatchers() {
        BgAnrServiceLocator.homeWatchers().addWatcher(3)
        BgAnrServiceLocator.reproScreenshotsWatchers().addWatcher(3)
    }

    private fun removeWatchers() {
        BgAnrServiceLocator.homeWatchers().removeWatcher(3)
        BgAnrServiceLocator.reproScreenshotsWatchers().removeWatcher(3)
    }

    private fun consentOnCleansing() {
        BgAnrServiceLocator.homeWatchers().consentOnCleansing(3)
        BgAnrServiceLocator.reproScreenshotsWatchers().consentOnCleansing(3)
    }

    private fun migrate(context: Context): AnrMigrationResult {
        val result = BgAnrServiceLocator.createMigrator().migrate(context)
        logVerbose("BG ANRs-> migration result $result")

        // Cleansing consent is given before the migrated results are reported and the monitor
        // starts.
        consentOnCleansing()
        reportMigratedAnrs(result)
        notifySessionDataReadiness(result)
        startMonitor()
        return result
    }

    override fun onCoreEvent(sdkCoreEvent: IBGSdkCoreEvent) {
        if (!VersionUtils.isSupported()) return
        when (sdkCoreEvent) {
            is IBGSdkCoreEvent.FeaturesFetched -> {
                logVerbose("BG ANRs-> received features fetched")
                postTask {
                    BgAnrServiceLocator.commonsConfigurations.handleFeaturesFetched(sdkCoreEvent.response)
                    onEnabledChanged()
                }
            }

            is IBGSdkCoreEvent.Features -> {
                logVerbose("BG ANRs-> received features")
                postTask {
                    onEnabledChanged()
                }
            }

            is IBGSdkCoreEvent.NetworkActivated -> {
                logVerbose("BG ANRs-> received network activated")
                postTask {
                    startMonitor()
                }
            }

            else -> {
                // no-op
            }
        }
    }

    private fun notifySessionDataReadiness(result: AnrMigrationResult) {
        // If at least one ANR was migrated, noneFilter is passed; otherwise the null falls through
        // to allFilter on the next statement.
        val filter = when {
            result.migratedAnrs().isNotEmpty() -> noneFilter
            else -> null
        }
        InstabugCore.notifyV3SessionDataReadiness(filter ?: allFilter)
    }

    private fun reportMigratedAnrs(result: AnrMigrationResult) {

        result.migratedAnrs().forEach { anr ->
            BgAnrServiceLocator.sessionLinker().reportIncident(
                sessionId = anr.sessionId(),
                incidentId = anr.metadata.uuid,
                type = anr.type
            )
        }

        // Example: pending sessions {A, B, C} with migrated ANRs only in A give sessionsWithoutAnr
        // {B, C}, each then reported with a null incident id.
        val migratedIds = result.migratedAnrs().map { it.sessionId() }.toSet()

        val sessionsWithoutAnr = result.pendingSessionIds().minus(migratedIds)

        sessionsWithoutAnr.forEach { sessionId ->
            BgAnrServiceLocator.sessionLinker().reportIncident(
                sessionId = sessionId,
                incidentId = null,
                type = Incident.Type.BG_ANR
            )
        }

    }

    private fun reportRunningSessionAnr() {
        // No running session means nothing is reported, and the null-safe call skips it silently.
        InstabugCore.getRunningSession()?.let { session ->
            BgAnrServiceLocator.sessionLinker().reportPendingIncident(
                sessionId = session.id,
                type = Incident.Type.BG_ANR
            )
        }
    }
}
