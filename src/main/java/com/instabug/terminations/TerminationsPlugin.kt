package com.instabug.terminations

import android.os.Process
import com.instabug.commons.Plugin
import com.instabug.crash.di.CrashLocator
import com.instabug.library.Instabug
import com.instabug.library.core.InstabugCore
import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import com.instabug.library.internal.sharedpreferences.PreferencesProperty
import com.instabug.library.model.State
import com.instabug.library.util.threading.PoolProvider
import com.instabug.terminations.model.TerminationFactory
import com.instabug.terminations.sync.TerminationSaveAction
import com.instabug.terminations.sync.TerminationSyncManager
import org.json.JSONObject

/**
 * Detects terminations: the app process ended while an activity was in the foreground. A marker
 * (process id, session, state) is kept while the app is in the foreground; a marker left by
 * another process at start means that process was terminated.
 */
internal class TerminationsPlugin : Plugin {

    private var foregroundMarker: String? by PreferencesProperty("ibg_terminations_foreground", null)

    override fun onStart() = post(::detectTermination)

    override fun onResume() = post {
        val context = Instabug.getApplicationContext() ?: return@post
        val sessionId = InstabugCore.getRunningSession()?.id ?: return@post
        foregroundMarker = JSONObject()
            .put("pid", Process.myPid())
            .put("session_id", sessionId)
            .put("state", State.Builder(context).build().toJson())
            .toString()
    }

    override fun onSleep() = post { foregroundMarker = null }

    override fun onCoreEvent(sdkCoreEvent: IBGSdkCoreEvent) {
        if (sdkCoreEvent == IBGSdkCoreEvent.NetworkActivated) post { TerminationSyncManager().sync() }
    }

    private fun detectTermination() {
        val marker = foregroundMarker?.let(::JSONObject) ?: return
        if (marker.optInt("pid") == Process.myPid()) return
        foregroundMarker = null
        val context = Instabug.getApplicationContext() ?: return
        val sessionId = marker.getString("session_id")
        val termination = TerminationFactory.createTermination(
            context, System.currentTimeMillis(), sessionId, State.fromJson(marker.getString("state")),
            CrashLocator.getReproScreenshotsCacheDir().getSpanDirectory(sessionId)
        )
        TerminationSaveAction(termination)
    }

    /** All terminations work runs in order on one IO queue. */
    private fun post(task: () -> Unit) = PoolProvider.postOrderedIOTask("terminations-op", task)
}
