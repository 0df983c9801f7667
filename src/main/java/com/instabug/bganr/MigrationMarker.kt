/*
 * Forwards each directory and start-time pair to markAsMigratedIfNoStartTime.
 */
package com.instabug.bganr

import java.io.File

internal class MigrationMarker(
    private val receiver: BgAnrMigrator
) : (Pair<File, Long?>) -> Unit by receiver::markAsMigratedIfNoStartTime
