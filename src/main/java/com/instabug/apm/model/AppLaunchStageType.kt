/*
 * Names the launch stages, which are the keys of the recorded stage map.
 */
package com.instabug.apm.model

enum class AppLaunchStageType { APP_CREATION, ACTIVITY_CREATION, ACTIVITY_START }
