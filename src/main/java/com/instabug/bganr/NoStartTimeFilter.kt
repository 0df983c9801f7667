/*
 * Keeps only the directory pairs whose start time is null.
 */
package com.instabug.bganr

import java.io.File

internal data object NoStartTimeFilter : (Pair<File, Long?>) -> Boolean by {
    it.second == null
}
