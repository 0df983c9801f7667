/*
 * Checks how DefaultAppLaunchCacheFactory turns the stages stored in an AppLaunchDataRepository
 * into a launch record: which stages each launch type covers, its start time and duration, and the
 * attributes for each stage. The later test changes the shared repo step by step, so its
 * assertions depend on their order.
 */
package com.instabug.apm.lifecycle

import com.instabug.apm.model.AppLaunchStage
import com.instabug.apm.model.AppLaunchStageType.ACTIVITY_CREATION
import com.instabug.apm.model.AppLaunchStageType.ACTIVITY_START
import com.instabug.apm.model.AppLaunchStageType.APP_CREATION
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DefaultAppLaunchCacheFactoryTest {
    // wall-clock start, monotonic start, monotonic end (µs)
    private val repo = AppLaunchDataRepository().apply {
        // The three stages last 400−100 = 300, 900−600 = 300 and 1250−1000 = 250 µs.
        appLaunchStages[APP_CREATION] = AppLaunchStage(5_000, 100, 400)
        appLaunchStages[ACTIVITY_CREATION] = AppLaunchStage(5_500, 600, 900)
        appLaunchStages[ACTIVITY_START] = AppLaunchStage(5_900, 1_000, 1_250)
    }

    private fun launch(type: String) = DefaultAppLaunchCacheFactory().createLaunchCache("Main", type, repo)

    @Test
    fun coldLaunchSpansAllStages() {
        val cold = launch("cold")!!
        assertEquals("Main" to "cold", cold.screenName to cold.type)
        // A cold launch starts at the APP_CREATION wall-clock start of 5000 and runs from
        // monotonic 100 to 1250, so it lasts 1150.
        assertEquals(5_000L to 1_150L, cold.startTime to cold.duration)
        assertEquals(
            mapOf("ap_on_c_mus_st" to "5000", "ap_on_c_mus" to "300", "ac_on_c_mus_st" to "5500", "ac_on_c_mus" to "300",
                "ac_on_st_mus_st" to "5900", "ac_on_st_mus" to "250"),
            cold.attributes
        )
    }

    @Test
    fun warmHotEalAndMissingStart() {
        val warm = launch("warm")!!
        // A warm launch spans ACTIVITY_CREATION to ACTIVITY_START: it starts at 5500 and lasts
        // 1250 − 600 = 650.
        assertEquals(5_500L to 650L, warm.startTime to warm.duration)
        assertEquals(setOf("ac_on_c_mus_st", "ac_on_c_mus", "ac_on_st_mus_st", "ac_on_st_mus"), warm.attributes!!.keys)
        repo.isEal = true
        val hot = launch("hot")!!
        // A hot launch covers only ACTIVITY_START, so it lasts 1250 − 1000 = 250. Because isEal is
        // set, an "eal_mus" attribute of "0" is added.
        assertEquals(5_900L to 250L, hot.startTime to hot.duration)
        assertEquals(mapOf("ac_on_st_mus_st" to "5900", "ac_on_st_mus" to "250", "eal_mus" to "0"), hot.attributes)
        repo.appLaunchStages.remove(ACTIVITY_CREATION)
        // Without ACTIVITY_CREATION, a warm launch is still produced, with "0" for that stage's
        // duration and an overall duration of 0.
        assertEquals("0" to 0L, launch("warm")!!.attributes!!["ac_on_c_mus"] to launch("warm")!!.duration)
        repo.appLaunchStages.remove(ACTIVITY_START)
        // Without ACTIVITY_START, no cold launch is produced at all.
        assertNull(launch("cold"))
    }
}
