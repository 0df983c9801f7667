/*
 * Builds an AppLaunchCacheEntry for a cold, warm or hot launch from the stage timings held in an
 * AppLaunchDataRepository. createLaunchCache takes a snapshot of the stages and returns null when
 * there is no ACTIVITY_START stage. It then picks a fill routine by the type string. Each routine
 * sets the start time and duration from a pair of stages and attaches an attribute map. The
 * attribute builders are layered, with cold extending warm and warm extending hot, so a cold
 * launch carries every key. A missing stage becomes a "0" attribute value rather than an error.
 */
package com.instabug.apm.lifecycle

import com.instabug.apm.cache.model.AppLaunchCacheEntry
import com.instabug.apm.model.AppLaunchStage
import com.instabug.apm.model.AppLaunchStageType

internal class DefaultAppLaunchCacheFactory : AppLaunchCacheFactory {

    override fun createLaunchCache(
        screenName: String,
        type: String,
        appLaunchDataRepository: AppLaunchDataRepository
    ): AppLaunchCacheEntry? {
        // toMap makes a new map, so every lookup below reads the same snapshot of stages.
        val appLaunchStages = appLaunchDataRepository.appLaunchStages.toMap()

        // ACTIVITY_START is the end stage for every launch type, so without it no entry is built.
        if (appLaunchStages[AppLaunchStageType.ACTIVITY_START] == null) return null

        val entry = AppLaunchCacheEntry().apply {
            this.screenName = screenName
            this.type = type
        }
        // A type other than "cold", "hot" or "warm" matches no branch, so the entry is returned
        // with only screenName and type set.
        when (type) {
            "cold" -> fillColdLaunchData(
                entry,
                appLaunchStages,
                appLaunchDataRepository
            )

            "hot" -> fillHotLaunchData(
                entry,
                appLaunchStages,
                appLaunchDataRepository
            )

            "warm" -> fillWarmLaunchData(
                entry,
                appLaunchStages,
                appLaunchDataRepository
            )
        }
        return entry
    }

    private fun fillColdLaunchData(
        entry: AppLaunchCacheEntry,
        appLaunchStages: Map<AppLaunchStageType, AppLaunchStage>,
        appLaunchDataRepository: AppLaunchDataRepository
    ) {
        setLaunchTiming(
            entry,
            appLaunchStages[AppLaunchStageType.APP_CREATION],
            appLaunchStages[AppLaunchStageType.ACTIVITY_START]
        )

        entry.attributes = buildColdLaunchAttributes(appLaunchStages, appLaunchDataRepository)
    }

    private fun fillWarmLaunchData(
        entry: AppLaunchCacheEntry,
        appLaunchStages: Map<AppLaunchStageType, AppLaunchStage>,
        appLaunchDataRepository: AppLaunchDataRepository
    ) {
        setLaunchTiming(
            entry,
            appLaunchStages[AppLaunchStageType.ACTIVITY_CREATION],
            appLaunchStages[AppLaunchStageType.ACTIVITY_START]
        )

        entry.attributes = buildWarmLaunchAttributes(appLaunchStages, appLaunchDataRepository)
    }

    private fun fillHotLaunchData(
        entry: AppLaunchCacheEntry,
        appLaunchStages: Map<AppLaunchStageType, AppLaunchStage>,
        appLaunchDataRepository: AppLaunchDataRepository
    ) {
        // Using ACTIVITY_START as both the start and end stage makes the hot duration that stage's
        // own span.
        setLaunchTiming(
            entry,
            appLaunchStages[AppLaunchStageType.ACTIVITY_START],
            appLaunchStages[AppLaunchStageType.ACTIVITY_START]
        )

        entry.attributes = buildHotLaunchAttributes(appLaunchStages, appLaunchDataRepository)
    }

    /**
     * If either stage is missing, startTime and duration keep the entry's defaults.
     */
    private fun setLaunchTiming(
        entry: AppLaunchCacheEntry,
        startStage: AppLaunchStage?,
        endStage: AppLaunchStage?
    ) {
        if (startStage != null && endStage != null) {
            entry.startTime = startStage.getStartTimeStampMicro()
            // Duration runs from the start stage's getStartTimeMicro to the end stage's
            // getEndTimeMicro, so a start of 1000 and an end of 4500 give 3500. startTime comes
            // from the separate timestamp getter.
            entry.duration = endStage.getEndTimeMicro() - startStage.getStartTimeMicro()
        }
    }

    /**
     * Base attribute set: the start timestamp and duration of ACTIVITY_START as decimal strings,
     * or "0" when the stage is absent.
     */
    private fun buildHotLaunchAttributes(
        appLaunchStages: Map<AppLaunchStageType, AppLaunchStage>,
        appLaunchDataRepository: AppLaunchDataRepository
    ): MutableMap<String, String> {
        val attributes: MutableMap<String, String> = HashMap()
        val activityStartStage = appLaunchStages[AppLaunchStageType.ACTIVITY_START]
        attributes["ac_on_st_mus_st"] =
            (activityStartStage?.getStartTimeStampMicro() ?: 0).toString()
        attributes["ac_on_st_mus"] =
            (activityStartStage?.getDurationMicro() ?: 0).toString()

        // When isEal is set, eal_mus is always recorded as "0", never a measured value.
        if (appLaunchDataRepository.isEal)
            attributes["eal_mus"] = 0.toString()
        return attributes
    }

    private fun buildWarmLaunchAttributes(
        stages: Map<AppLaunchStageType, AppLaunchStage>,
        appLaunchDataRepository: AppLaunchDataRepository
    ): MutableMap<String, String> {
        // Reuses the hot map and adds the ACTIVITY_CREATION keys, so a warm entry holds the
        // attributes of both stages.
        val attributes = buildHotLaunchAttributes(stages, appLaunchDataRepository)

        val activityCreationStage = stages[AppLaunchStageType.ACTIVITY_CREATION]
        attributes["ac_on_c_mus_st"] =
            (activityCreationStage?.getStartTimeStampMicro() ?: 0).toString()
        attributes["ac_on_c_mus"] =
            (activityCreationStage?.getDurationMicro() ?: 0).toString()

        return attributes
    }

    private fun buildColdLaunchAttributes(
        stages: Map<AppLaunchStageType, AppLaunchStage>,
        appLaunchDataRepository: AppLaunchDataRepository
    ): MutableMap<String, String> {
        // Adds the APP_CREATION keys on top of warm, so a cold entry carries all six timing keys,
        // plus eal_mus when isEal is set.
        val attributes = buildWarmLaunchAttributes(stages, appLaunchDataRepository)
        val appCreationStage = stages[AppLaunchStageType.APP_CREATION]
        attributes["ap_on_c_mus_st"] =
            (appCreationStage?.getStartTimeStampMicro() ?: 0).toString()
        attributes["ap_on_c_mus"] = (appCreationStage?.getDurationMicro() ?: 0).toString()
        return attributes
    }
}
