package com.instabug.apm

import com.instabug.library.Instabug
import com.instabug.library.network.ServiceStandIn
import org.json.JSONObject

object APM {
    /**
     * Starts timing [name]; null while the SDK is not built.
     */
    @JvmStatic
    fun startExecutionTrace(name: String): ExecutionTrace? =
        if (Instabug.isEnabled()) ExecutionTrace(name) else null
}

/**
 * A named span of time; [end] sends it once.
 */
class ExecutionTrace internal constructor(private val name: String) {
    private val startedAt = System.currentTimeMillis()
    private val startNanos = System.nanoTime()
    private var ended = false

    @Synchronized
    fun end() {
        if (ended) return
        ended = true
        val durationMicros = (System.nanoTime() - startNanos) / 1000
        ServiceStandIn.upload(
            "execution_trace",
            JSONObject().put("name", name).put("started_at", startedAt).put("duration_mus", durationMicros)
        )
    }
}
