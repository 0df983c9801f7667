/*
 * Supplies the crash module's plugins as a function object, so a caller can wrap it in lazy and
 * build the list only once.
 */
package com.instabug.crash.di

import com.instabug.bganr.BgAnrPlugin
import com.instabug.commons.Plugin
import com.instabug.anr.AnrManager
import com.instabug.commons.diagnostics.DiagnosticsPlugin
import com.instabug.crash.CrashPlugin
import com.instabug.fatalhangs.FatalHangsDetector
import com.instabug.terminations.TerminationsPlugin

internal class CrashFeaturesProvider private constructor() : () -> List<Plugin> {

    companion object {
        val instance = CrashFeaturesProvider()
    }

    /**
     * Each call creates six new plugin instances, so any caching is up to the caller.
     */
    override fun invoke(): List<Plugin> = listOf(
        CrashPlugin(),
        AnrManager(),
        FatalHangsDetector(),
        TerminationsPlugin(),
        BgAnrPlugin(),
        DiagnosticsPlugin(),
    )
}
