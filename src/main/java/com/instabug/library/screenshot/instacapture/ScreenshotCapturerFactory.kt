/*
 * Picks a capture strategy by type, but only while media projection screenshots are enabled in
 * settings; otherwise it returns null for every type.
 */
package com.instabug.library.screenshot.instacapture

import com.instabug.library.settings.SettingsManager

internal class ScreenshotCapturerFactory {
    private fun isMediaProjectionEnabled() =
        SettingsManager.getInstance().isScreenshotByMediaProjectionEnabled

    private fun getCapturerByType(type: Int): AbstractScreenshotCapturer? {
        return when (type) {
            // Type 0 maps to media projection and 1 to the screenshot captor; any other value
            // gives null, which callers must handle.
            0 -> MediaProjectionStrategy
            1 -> ScreenshotCaptorStrategy
            else -> null
        }
    }

    fun createCapturer(type: Int): CapturingStrategy? {
        return if (isMediaProjectionEnabled()) {
            getCapturerByType(type)
        } else {
            null
        }
    }
}
