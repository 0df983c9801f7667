package com.instabug.terminations.di

import android.content.Context
import com.instabug.commons.diagnostics.DiagnosticsPlugin
import com.instabug.library.Instabug
import com.instabug.library.networkv2.NetworkManager
import com.instabug.library.networkv2.limitation.RateLimiter
import com.instabug.terminations.cache.TerminationsCachingManager
import com.instabug.terminations.model.Termination
import java.util.concurrent.TimeUnit

object ServiceLocator {
    private val networkManager = NetworkManager()
    private val cachingManager = TerminationsCachingManager()

    /** Diagnostics' on/off flag from the features response. */
    fun getDiagnosticsConfig() = DiagnosticsPlugin

    fun getNetworkManager(): NetworkManager = networkManager

    /** At most 10 termination reports a day; the rest wait in the cache for a later sync. */
    fun createRateLimiter(onLimited: (Termination) -> Unit) =
        RateLimiter("terminations", 10, TimeUnit.DAYS.toMillis(1)) { onLimited(it as Termination) }

    fun getCachingManager(): TerminationsCachingManager = cachingManager

    fun getAppContext(): Context? = Instabug.getApplicationContext()
}
