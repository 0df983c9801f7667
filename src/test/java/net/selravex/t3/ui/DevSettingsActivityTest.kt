/*
 * Checks the developer settings screen. The FPS switch starts off, a click stores it in
 * LocalStorage, and a newly opened screen shows it on. The code version, CPU architecture and
 * build time items show fixed build values.
 */
package net.selravex.t3.ui

import android.os.Build
import com.google.android.material.materialswitch.MaterialSwitch
import net.selravex.t3.R
import net.selravex.t3.storage.LocalStorage
import net.selravex.t3.widgets.SettingItemView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DevSettingsActivityTest {
    private fun open() = Robolectric.buildActivity(DevSettingsActivity::class.java).setup().get()

    @Test
    fun fpsSwitchIsKeptAndBuildInfoShown() {
        val screen = open()
        val fps = screen.findViewById<MaterialSwitch>(R.id.switchFps)
        assertFalse(fps.isChecked)
        fps.performClick()
        assertTrue(LocalStorage.getFpsSwitch())
        // A second screen reads the stored value, so the switch state outlives the first screen.
        assertTrue(open().findViewById<MaterialSwitch>(R.id.switchFps).isChecked)

        fun item(id: Int) = screen.findViewById<SettingItemView>(id).getContent()
        assertEquals("f752841", item(R.id.sivCodeVersion))
        // The JVM's os.arch comes first, then a slash, then the supported ABIs joined by commas.
        assertEquals("${System.getProperty("os.arch")}/${Build.SUPPORTED_ABIS.joinToString(",")}", item(R.id.sivCpuArch))
        assertEquals("2023-07-08T16:55:08.208366Z", item(R.id.sivBuildTime))
    }
}
