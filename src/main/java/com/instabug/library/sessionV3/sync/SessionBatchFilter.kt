package com.instabug.library.sessionV3.sync

/**
 * Picks, from the ids of the sessions waiting for sync, those whose data is ready.
 */
typealias SessionBatchFilter = (List<String>) -> List<String>

val allFilter: SessionBatchFilter = { sessionIds -> sessionIds }

val noneFilter: SessionBatchFilter = { emptyList() }
