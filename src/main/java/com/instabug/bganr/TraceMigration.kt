package com.instabug.bganr

import android.content.Context
import com.instabug.anr.model.AnrModel

/**
 * Turns the background ANR traces of old sessions into ANR incidents.
 */
interface TraceMigration {
    fun migrate(ctx: Context): MigrationResult
}

/**
 * The ANRs made by a migration and the ids of every old session it handled.
 */
data class MigrationResult(private val anrs: List<AnrModel>, private val sessionIds: List<String>) {
    fun migratedAnrs() = anrs
    fun pendingSessionIds() = sessionIds
}

typealias AnrMigrationResult = MigrationResult
