package com.instabug.library.core.eventbus

import com.instabug.library.internal.video.ScreenRecordingService
import com.instabug.library.settings.SettingsManager

/**
 * Carries actions to the auto screen recording. With the recording service being a device service
 * that is not run here, the bus applies a stop to the recording state itself.
 */
class AutoScreenRecordingEventBus private constructor() {

    fun post(action: ScreenRecordingService.Action) {
        when (action) {
            ScreenRecordingService.Action.STOP_TRIM_KEEP -> SettingsManager.getInstance().isScreenCurrentlyRecorded = false
        }
    }

    companion object {
        private val instance = AutoScreenRecordingEventBus()

        @JvmStatic
        fun getInstance(): AutoScreenRecordingEventBus = instance
    }
}
