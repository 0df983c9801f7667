package com.instabug.apm.lifecycle

import com.instabug.apm.model.AppLaunchStage
import com.instabug.apm.model.AppLaunchStageType
import java.util.concurrent.ConcurrentHashMap

/**
 * Stages of the launch in progress, recorded by the lifecycle tracking as each one ends.
 */
class AppLaunchDataRepository {
    val appLaunchStages: MutableMap<AppLaunchStageType, AppLaunchStage> = ConcurrentHashMap()

    /**
     * Set when the launch is ended by the app itself (end-app-launch API) rather than by the first
     * activity start.
     */
    @Volatile
    var isEal: Boolean = false
}
