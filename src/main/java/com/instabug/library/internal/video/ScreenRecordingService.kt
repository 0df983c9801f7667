package com.instabug.library.internal.video

/**
 * The auto screen recording. Recording the screen is a device service (MediaProjection) that is
 * not run here; only its actions exist, carried by AutoScreenRecordingEventBus.
 */
object ScreenRecordingService {
    enum class Action {
        /** Stop recording, trim the video and keep it. */
        STOP_TRIM_KEEP
    }
}
