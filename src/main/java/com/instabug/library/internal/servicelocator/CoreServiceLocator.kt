/*
 * Hands out the core's shared services: one lazily made repro-screenshots span cache, the SDK's
 * private preferences files, and the screenshot settings. The ignored root-view ids are copied
 * into a new set on each call, and the masking filter is rebuilt from the registry's current
 * selection each time, so later changes to either show up in the next screenshot.
 */
package com.instabug.library.internal.servicelocator

import android.content.Context
import android.content.SharedPreferences
import com.instabug.library.WatchableSpansCacheDirectory
import com.instabug.library.screenshot.instacapture.CompositeViewFilter
import com.instabug.library.screenshot.instacapture.PrivateViewFilter
import com.instabug.library.screenshot.instacapture.ScreenRectMapper
import com.instabug.library.screenshot.instacapture.ScreenshotTypeRegistry
import com.instabug.library.screenshot.instacapture.TypeMapping
import com.instabug.library.screenshot.instacapture.ViewRectMapper
import com.instabug.library.settings.SettingsManager

object CoreServiceLocator {

    /**
     * One shared instance, so watchers registered by different features all gate the same
     * cleansing.
     */
    private val sharedReproScreenshotsCacheDir by lazy { WatchableSpansCacheDirectory("repro_screenshots") }

    @JvmStatic
    fun getReproScreenshotsCacheDir(): WatchableSpansCacheDirectory = sharedReproScreenshotsCacheDir

    /**
     * MODE_PRIVATE keeps the file to this app; the same name always gives the same file.
     */
    @JvmStatic
    fun getInstabugSharedPreferences(context: Context, name: String): SharedPreferences? =
        context.getSharedPreferences(name, Context.MODE_PRIVATE)

    /** Ids of the root views that screenshots leave out. */
    @JvmStatic
    fun getIgnoredViewsIds(): Set<Int> = SettingsManager.getInstance().ignoredViewsIds.toSet()

    /** Screenshots mask the private views and the view kinds selected in ScreenshotTypeRegistry. */
    @JvmStatic
    fun getComposedViewsFilter(): TypeMapping =
        CompositeViewFilter(ScreenshotTypeRegistry.selectedTypes + PrivateViewFilter)

    @JvmStatic
    fun getViewsToRectMapper(): ViewRectMapper = ScreenRectMapper
}
