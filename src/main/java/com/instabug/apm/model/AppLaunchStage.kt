package com.instabug.apm.model

/**
 * One launch stage. startTimeStampMicro is wall-clock time; startTimeMicro and endTimeMicro come
 * from the monotonic clock, so the duration is not affected by clock changes.
 */
class AppLaunchStage(
    private val startTimeStampMicro: Long,
    private val startTimeMicro: Long,
    private val endTimeMicro: Long
) {
    fun getStartTimeStampMicro(): Long = startTimeStampMicro
    fun getStartTimeMicro(): Long = startTimeMicro
    fun getEndTimeMicro(): Long = endTimeMicro
    fun getDurationMicro(): Long = endTimeMicro - startTimeMicro
}
