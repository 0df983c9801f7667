/*
 * Developer options screen with a switch that stores the FPS flag in LocalStorage, plus read-only
 * items for code version, CPU architecture and build time.
 */
package net.selravex.t3.ui

import android.os.Build
import android.os.Bundle

import com.google.android.material.materialswitch.MaterialSwitch

import net.selravex.t3.R
import net.selravex.t3.storage.LocalStorage
import net.selravex.t3.widgets.SettingItemView

class DevSettingsActivity : AppBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dev_settings)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle("开发者选项设置")

        // Every toggle is saved right away.
        rootBinding.flyContentRoot.findViewById<MaterialSwitch>(R.id.switchFps).setOnCheckedChangeListener { buttonView, isChecked ->
            LocalStorage.saveFpsSwitch(isChecked)
        }
        rootBinding.flyContentRoot.findViewById<SettingItemView>(R.id.sivCodeVersion).setContent("f752841")
        // os.arch followed by all supported ABIs, e.g. "aarch64/arm64-v8a,armeabi-v7a".
        val arch = "${System.getProperty("os.arch")}/${Build.SUPPORTED_ABIS.joinToString(",")}"
        rootBinding.flyContentRoot.findViewById<SettingItemView>(R.id.sivCpuArch).setContent(arch)
        rootBinding.flyContentRoot.findViewById<SettingItemView>(R.id.sivBuildTime).setContent(
            "2023-07-08T16:55:08.208366Z")
    }

    override fun onResume() {
        super.onResume()
        // Restores the stored flag each time the screen shows; if this changes the state, the
        // listener saves the same value back.
        rootBinding.flyContentRoot.findViewById<MaterialSwitch>(R.id.switchFps)
            .setChecked(LocalStorage.getFpsSwitch())
    }
}
