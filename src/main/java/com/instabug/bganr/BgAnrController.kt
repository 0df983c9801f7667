package com.instabug.bganr

import android.content.Context
import com.instabug.commons.logging.logVerbose
import com.instabug.commons.logging.logWarning
import com.instabug.commons.models.Incident
import com.instabug.commons.snapshot.StateSnapshotCaptor
import com.instabug.library.core.InstabugCore
import com.instabug.library.sessionV3.sync.allFilter
import com.instabug.library.sessionV3.sync.noneFilter

/**
 * Runs the background ANR steps one at a time for the action adapters; the callers keep them on
 * one thread.
 */
internal class BgAnrController {

    private var enabled = false

    fun isEnabled() = enabled

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /**
     * Keeps old session data for the migration and marks the running session as pending.
     */
    fun prepare() {
        watchers().forEach { it.addWatcher(3) }
        InstabugCore.getRunningSession()?.let { session ->
            BgAnrServiceLocator.sessionLinker().reportPendingIncident(sessionId = session.id, type = Incident.Type.BG_ANR)
        }
    }

    /**
     * Takes a fresh state snapshot of the running session.
     */
    fun refresh() = start()

    fun start() = BgAnrServiceLocator.captorsRegistry().start(3, StateSnapshotCaptor.Factory())

    fun stop() = BgAnrServiceLocator.captorsRegistry().stop(3, StateSnapshotCaptor.ID)

    /**
     * Migrates the old sessions, links each of them to its ANR or to none, and starts the upload.
     */
    fun startWith(context: Context) {
        val result = BgAnrServiceLocator.createMigrator().migrate(context)
        logVerbose("BG ANRs-> migration result $result")
        watchers().forEach { it.consentOnCleansing(3) }
        val linker = BgAnrServiceLocator.sessionLinker()
        result.migratedAnrs().forEach { anr ->
            linker.reportIncident(sessionId = anr.sessionId(), incidentId = anr.metadata.uuid, type = anr.type)
        }
        (result.pendingSessionIds() - result.migratedAnrs().map { it.sessionId() }.toSet()).forEach { sessionId ->
            linker.reportIncident(sessionId = sessionId, incidentId = null, type = Incident.Type.BG_ANR)
        }
        InstabugCore.notifyV3SessionDataReadiness(if (result.migratedAnrs().isEmpty()) allFilter else noneFilter)
        if (enabled) BgAnrServiceLocator.networkJob().start()
    }

    fun onFeatureStateChange() {
        if (BgAnrServiceLocator.featureProvider.isEnabled != enabled) reinitialize()
    }

    /**
     * Applies the current feature state from scratch.
     */
    fun reinitialize() {
        enabled = BgAnrServiceLocator.featureProvider.isEnabled
        logVerbose("BG ANRs-> reinitialized, enabled = $enabled")
        if (enabled) {
            prepare()
            refresh()
            BgAnrServiceLocator.applicationContext()?.let(::startWith)
            return
        }
        InstabugCore.getRunningSession()?.let { session ->
            BgAnrServiceLocator.sessionLinker().reportIncident(sessionId = session.id, incidentId = null, type = Incident.Type.BG_ANR)
        }
        stop()
        bootstrap()
        if (!BgAnrServiceLocator.featureProvider.isAvailable) logWarning("Background ANR is disabled for this account.")
    }

    /**
     * Sets up the disabled state: the running session's bg_anr data goes and old sessions are no
     * longer held for a migration.
     */
    fun bootstrap() {
        BgAnrServiceLocator.cacheDirectory.deleteFileDir()
        watchers().forEach { it.removeWatcher(3) }
    }

    private fun watchers() = listOf(BgAnrServiceLocator.homeWatchers(), BgAnrServiceLocator.reproScreenshotsWatchers())
}
