/*
 * Service locator for the crash module. It builds the plugin list and the crash configurations
 * once, through lazy holders. It also creates settings stores, preference properties and default
 * configuration handlers. Shared registries, providers and cache directories come from
 * CommonsLocator.
 */
package com.instabug.crash.di

import android.content.Context
import android.content.SharedPreferences
import com.instabug.commons.configurations.ConfigurationsHandler
import com.instabug.commons.di.CommonsLocator
import com.instabug.crash.configurations.CrashConfigurationsHandler
import com.instabug.crash.settings.CrashSettingsStore
import com.instabug.library.Instabug
import com.instabug.library.SpansCacheDirectory
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import com.instabug.library.internal.sharedpreferences.PreferencesProperty
import com.instabug.library.visualusersteps.ReproConfigurationsProvider

internal object CrashLocator {

    /**
     * Lazy wrapper for [CrashFeaturesProvider.invoke].
     */
    private val modulesLazy = lazy(CrashFeaturesProvider.instance)
    /**
     * This uses lazy's default synchronized mode, so concurrent first calls to getConfigurations
     * still create one instance.
     */
    private val configurationsLazy = lazy(CrashConfigurationsProvider.instance)

    internal fun getPreferences(locator: CrashLocator) = locator.getSharedPreferences()
    internal fun createSettings(context: Context) = CrashSettingsStore(context)
    @JvmStatic
    fun createDefaultSettings(): ConfigurationsHandler = CrashConfigurationsHandler()
    /**
     * The pair's first element must be a String key, or the cast throws ClassCastException; the
     * second element is passed through unchecked as the value.
     */
    fun createPreferencesProperty(
        keyValue: Pair<*, *>,
    ): PreferencesProperty<*> = CrashPreferencesProperty(keyValue.first as String, keyValue.second)

    fun getConfigurations() = configurationsLazy.value

    fun getCrashConfigurations() = getConfigurations()

    fun getDetectorsRegistry() = CommonsLocator.detectorsListenersRegistry

    fun getConfigurationsProvider(): ReproConfigurationsProvider = CommonsLocator.configurationsProvider

    fun getModules() = modulesLazy.value

    @JvmStatic
    fun getReproScreenshotsCacheDir(): SpansCacheDirectory = CommonsLocator.reproScreenshotsCacheDir

    /**
     * Returns null while the SDK has no application context, so callers of getPreferences must
     * handle a missing store.
     */
    private fun getSharedPreferences(): SharedPreferences? = Instabug.getApplicationContext()?.let { context ->
        CoreServiceLocator.getInstabugSharedPreferences(context, "instabug_crash")
    }
}
