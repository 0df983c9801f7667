/*
 * Forwards each file to toDirAndStartTime, which pairs it with a start time.
 */
package com.instabug.bganr

import java.io.File

internal class ToDirAndStartTimeFunction(
    private val receiver: BgAnrMigrator
) : (File) -> Pair<File, Long?> by receiver::toDirAndStartTime
