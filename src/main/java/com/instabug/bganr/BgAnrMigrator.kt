/*
 * Converts trace files left by earlier sessions into saved ANR incidents, and prepares the current
 * session to be checked in a later run. migrate first creates a baseline file in the current
 * session directory. It then reads each old session's start time, renames the baseline of sessions
 * without one to trace-mig.txt, and walks the rest from newest to oldest. Each session's baseline
 * is renamed to trace-vld.txt when exit info confirms an incident, or to trace-mig.txt otherwise.
 * createAnrIncident then builds and saves an AnrModel only from the file that findTraceVld
 * returns.
 */
package com.instabug.bganr

import android.content.Context
import com.instabug.anr.cache.AnrCache
import com.instabug.anr.model.AnrModel
import com.instabug.anr.model.AnrSnapshot
import com.instabug.commons.AnrInfo
import com.instabug.commons.ExitInfoExtractor
import com.instabug.commons.caching.SessionCacheDirectory
import com.instabug.commons.caching.SessionCacheFiles
import com.instabug.commons.caching.getOldSpanDir
import com.instabug.commons.isBGIncident
import com.instabug.commons.isForceERROR
import com.instabug.commons.logging.logVerbose
import com.instabug.commons.logging.getOrLogError
import com.instabug.commons.logging.runOrLog
import com.instabug.commons.models.IncidentMetadata
import com.instabug.commons.snapshot.StateSnapshotCaptor
import com.instabug.commons.snapshot.rename
import com.instabug.commons.validateIncident
import com.instabug.library.SpansCacheDirectory
import com.instabug.library.model.State
import java.io.File
import java.io.ObjectInputStream

/**
 * Migrates Background ANR traces of previous sessions: validates each session's baseline trace
 * against the exit info and turns validated traces into ANR incidents.
 */
class BgAnrMigrator(
    private val crashesCacheDir: SessionCacheDirectory,
    private val exitInfoExtractor: ExitInfoExtractor,
    private val reproScreenshotsDir: SpansCacheDirectory
) : TraceMigration {

    /**
     * Any exception escaping the pipeline yields a result with no incidents that still lists every
     * old session name.
     */
    override fun migrate(ctx: Context): MigrationResult {
        val oldSessionsDirectories = crashesCacheDir.oldSessionsDirectories
        return runCatching {

            // The current session gets its baseline file before any old session is processed; a
            // null directory skips this step.
            val currentSessionData = crashesCacheDir.currentSessionDirectory
                .also { logVerbose("BG ANRs-> Current session id: ${it?.name}") }
                ?.also(::createBaselineFile)

            // Incidents at or after this timestamp are ignored when validating a session.
            var lastMarkedFileStartTime = Long.MAX_VALUE

            // The sequence is lazy, but sortedWith drains it, so all start times are read and
            // timeless sessions are marked before any validation. After sorting, each session is
            // validated and then turned into an incident one at a time, newest first.
            val oldSessionsData = oldSessionsDirectories
                .asSequence()
                .map(::extractSessionStartTime)
                .onEach(::markTimelessSessionMigrated)
                .filterNot { it.second == null }
                .sortedWith(compareByDescending { it.second })
                .onEach { (dir, startTime) -> logVerbose("BG ANRs-> Session ${dir.name} started at $startTime") }
                .onEach { session ->
                    validateSession(ctx, session, lastMarkedFileStartTime)
                    // Each older session only considers exit infos earlier than the start of the
                    // session processed before it. For sessions started at 300 and 100, the first
                    // uses Long.MAX_VALUE as its bound and the second only infos with a timestamp
                    // below 300.
                    lastMarkedFileStartTime = minOf(lastMarkedFileStartTime, session.second ?: lastMarkedFileStartTime)
                }
                .mapNotNull { (dir, _) -> createAnrIncident(ctx, dir) }
                .toList()
            // The second list names every old session directory, including those without a start
            // time or an incident.
            MigrationResult(oldSessionsData, oldSessionsDirectories.map { it.name })
        }
            .getOrLogError(MigrationResult(emptyList(), oldSessionsDirectories.map { it.name }), "Failed to migrate Background ANRs", false)
    }

    /**
     * Exposes the private marking step within the module.
     */
    internal fun markAsMigratedIfNoStartTime(sessionData: Pair<File, Long?>) = markTimelessSessionMigrated(sessionData)

    internal fun toDirAndStartTime(oldDir: File) = extractSessionStartTime(oldDir)

    private fun markTimelessSessionMigrated(sessionData: Pair<File, Long?>) {
        runCatching {
            val (dir, startTime) = sessionData
            // Sessions with a known start time are left untouched here and are validated later in
            // migrate.
            if (startTime != null) return
            // A missing baseline is skipped because of the safe call, so nothing is renamed.
            BgAnrCacheDirectory
                .bgAnrFiles
                .findTraceBl(dir)
                ?.rename("trace-mig.txt")
            logVerbose("BG ANRs-> Session ${dir.name} marked as migrated (no start time available)")
        }.runOrLog("BG ANRs-> Couldn't mark timeless session as migrated")
    }

    internal fun validateSession(ctx: Context, session: Pair<File, Long?>, lastStartTime: Long) {
        val (dir, startTime) = session
        // Returns without changes when no baseline exists or the lookup throws.
        val baselineFile = runCatching { BgAnrCacheDirectory.bgAnrFiles.findTraceBl(dir) }
            .getOrLogError(null, "BG ANRs-> Error while searching for baseline file")
            ?: return

        runCatching {
            // A null start time throws here, which reaches the onFailure branch and renames the
            // baseline to trace-mig.txt.
            requireNotNull(startTime)

            val reasonList = exitInfoExtractor.extract(ctx, startTime).infoList
            logVerbose("BG ANRs-> Reasonable Info for session ${dir.name} $reasonList")

            // findLast returns the last matching element in list order, and only infos strictly
            // before lastStartTime count; the session's own start time is used only for the
            // extractor call.
            val prominentInfo = reasonList.findLast {
                // Latest info recorded before the given start time.
                it.timestamp < lastStartTime
            }
            logVerbose("BG ANRs-> Prominent info for session ${dir.name} $prominentInfo")

            // An incident needs all three checks to pass: background incident, not a forced error,
            // and the baseline snapshot check. If any check fails, or no info matched, the elvis
            // branch renames the baseline to trace-mig.txt instead.
            prominentInfo
                ?.takeIf(AnrInfo::isBGIncident)
                ?.takeIf { !it.isForceERROR }
                ?.takeIf { anrInfo -> isValidIncident(baselineFile, anrInfo) }
                ?.also { logVerbose("BG ANRs-> An incident detected for session ${dir.name}") }
                ?.also { baselineFile.rename("trace-vld.txt") }
                ?: run {
                    logVerbose("BG ANRs-> No incidents detected for session ${dir.name}")
                    baselineFile.rename("trace-mig.txt")
                }
        }.runOrLog("BG ANRs-> Couldn't validate session")
            .onFailure {
                // An error during validation leaves the baseline named trace-mig.txt, as if no
                // incident were found.
                baselineFile.rename("trace-mig.txt")
            }
    }

    private fun isValidIncident(baselineFile: File, anrInfo: AnrInfo) =
        validateIncident(anrInfo) {
            // SnapshotCheck is built from the baseline file and applied to whatever
            // validateIncident passes to this lambda.
            SnapshotCheck(baselineFile).check(it)
        }

    internal fun createAnrIncident(ctx: Context, dir: File): AnrModel? {
        // Returns null when findTraceVld finds no file or throws.
        val validFile = runCatching { BgAnrCacheDirectory.bgAnrFiles.findTraceVld(dir) }
            .getOrLogError(null, "BG ANRs-> Error while searching for validated trace file")
            ?: return null

        return runCatching {
            val state = readSessionState(dir)
            // Without a readable state snapshot, reproDir stays null as well.
            val reproDir = state?.let { getOldSpanDir(reproScreenshotsDir, it) }
            AnrSnapshot().createAnr(
                ctx,
                validFile.inputStream(),
                state,
                IncidentMetadata.Factory.create(),
                dir.name,
                reproDir
            )?.also {
                // Setting the type, renaming and saving happen only when createAnr returns a
                // model. A null model leaves the file under its current name and returns null.
                it.setAnrType(1)
                validFile.rename("trace-mig.txt")
                AnrCache.saveAnr(it)
                logVerbose("BG ANRs-> Session ${dir.name} migrated")
            }
        }.onFailure {
            // If creation or saving throws, the file is still renamed to trace-mig.txt and null is
            // returned.
            validFile.rename("trace-mig.txt")
        }.getOrLogError(null, "BG ANRs-> Error while creating Anr incident.")
    }

    /**
     * A missing snapshot, a read error or an object that is not a State all give null.
     */
    private fun readSessionState(dir: File): State? =
        findSnapshotFile(dir)?.let {
            runCatching {
                ObjectInputStream(it.inputStream()).use { inputStream ->
                    inputStream.readObject() as? State
                }
            }.getOrNull()
        }

    /**
     * The current snapshot file is preferred; the old one is used only when the first does not
     * exist.
     */
    private fun findSnapshotFile(dir: File) = StateSnapshotCaptor
        .getSnapshotFile(dir)
        .takeIf(File::exists)
        ?: StateSnapshotCaptor
            .getOldSnapshotFile(dir)
            .takeIf(File::exists)

    private fun createBaselineFile(currentSessionDir: File) {
        runCatching {
            logVerbose("BG ANRs-> Creating baseline file for session ${currentSessionDir.name}")
            BgAnrCacheDirectory
                .bgAnrFiles
                .createTraceBlFile(currentSessionDir)
        }.runOrLog("BG ANRs-> Couldn't create baseline file for current session.")
    }

    /**
     * The start time comes from the "-sst" file's name, so "12345-sst" gives 12345. A missing
     * file, a non-numeric name or an exception all give a null start time.
     */
    private fun extractSessionStartTime(oldDir: File) = runCatching {
        val sstFile: File? = SessionCacheFiles.findSessionStartTimeFile(oldDir)

        val sessionStartTime = sstFile
            ?.name
            ?.removeSuffix("-sst")
            ?.toLongOrNull()

        oldDir to sessionStartTime
    }.getOrLogError(oldDir to null, "BG ANRs-> Couldn't extract session start time")
}
