/*
 * Queues SDK error records in a process-wide queue and uploads them as one batch on an IO task,
 * both when the network becomes active and when the app goes to sleep. The enabled flag is
 * persisted in preferences and updated from the "diagnostics" object of each features response. A
 * flush drains the queue even while diagnostics are off, so errors recorded then are dropped.
 */
package com.instabug.commons.diagnostics

import com.instabug.commons.Plugin
import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import com.instabug.library.internal.sharedpreferences.PreferencesProperty
import com.instabug.library.network.ServiceStandIn
import com.instabug.library.util.threading.PoolProvider
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * SDK diagnostics: errors inside the SDK (InstabugCore.reportError) are queued and uploaded when
 * the network is up or the app goes to the background, while the service keeps diagnostics on.
 */
class DiagnosticsPlugin : Plugin {

    override fun onCoreEvent(sdkCoreEvent: IBGSdkCoreEvent) {
        when (sdkCoreEvent) {
            is IBGSdkCoreEvent.FeaturesFetched -> runCatching {
                JSONObject(sdkCoreEvent.response).optJSONObject("diagnostics")
                    ?.let { enabled = it.optBoolean("enabled", true) }
            }
            IBGSdkCoreEvent.NetworkActivated -> PoolProvider.postIOTask(::flush)
            else -> Unit
        }
    }

    override fun onSleep() = PoolProvider.postIOTask(::flush)

    companion object {
        private var enabled by PreferencesProperty("ibg_diagnostics_enabled", true)
        private val pending = ConcurrentLinkedQueue<JSONObject>()

        @JvmStatic
        val isEnabled: Boolean get() = enabled

        // Each record stores the throwable's class name and message, and "at" as epoch
        // milliseconds.
        internal fun record(throwable: Throwable, message: String) {
            pending += JSONObject()
                .put("message", message)
                .put("error", throwable.javaClass.name)
                .put("error_message", throwable.message)
                .put("at", System.currentTimeMillis())
        }

        private fun flush() {
            // Polling until the queue returns null empties it. Records added while this runs may
            // go to this batch or to the next flush.
            val errors = generateSequence { pending.poll() }.toList()
            // The queue is already emptied at this point, so with diagnostics off the drained
            // errors are discarded rather than kept.
            if (errors.isNotEmpty() && isEnabled) {
                ServiceStandIn.upload("diagnostics", JSONObject().put("errors", JSONArray(errors)))
            }
        }
    }
}
