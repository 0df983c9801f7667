/*
 * Adapts BgAnrMigrator.createAnrIncident into a function from a (file, anything) pair to a
 * nullable AnrModel, ignoring the pair's second value.
 */
package com.instabug.bganr

import android.content.Context
import com.instabug.anr.model.AnrModel
import java.io.File

internal class SessionAnrMapper(
    private val processor: BgAnrMigrator,
    private val context: Context
) : (Pair<File, Any?>) -> AnrModel? {
    override fun invoke(pair: Pair<File, Any?>): AnrModel? {
        return mapToModel(pair)
    }

    fun mapToModel(pair: Pair<File, Any?>) =
        processor.createAnrIncident(context, pair.first)
}
